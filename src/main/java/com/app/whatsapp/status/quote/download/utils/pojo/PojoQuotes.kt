/*
 * One quote with its author, an item of ListQuotes.details.
 */
package com.app.whatsapp.status.quote.download.utils.pojo

data class PojoQuotes(val quote: String, val author: String)
