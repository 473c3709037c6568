/*
 * Kinds of status media; UNKNOWN is declared first, so its ordinal is zero.
 */
package com.app.whatsapp.status.quote.download.data.models

enum class StatusType {
    UNKNOWN,
    IMAGE,
    VIDEO,
    GIF
}
