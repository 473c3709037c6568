/*
 * Contract for models that expose a Long id for list items.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.base

interface ItemIdProvider {
  val id: Long
}
