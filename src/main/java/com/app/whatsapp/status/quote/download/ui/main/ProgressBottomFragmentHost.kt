/*
 * A callback that a progress sheet's parent uses to learn which tagged sheet was dismissed.
 */
package com.app.whatsapp.status.quote.download.ui.main

interface ProgressBottomFragmentHost {
    fun onProgressBottomFragmentDismiss(tag: String?)
}
