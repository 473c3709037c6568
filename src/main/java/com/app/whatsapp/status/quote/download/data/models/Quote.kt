/*
 * Holds one quote's text and author, both mutable and non-null.
 */
package com.app.whatsapp.status.quote.download.data.models

data class Quote(
    var quoteText: String,
    var quoteAuthor: String,
)
