package com.app.whatsapp.status.quote.download.utils.pojo

/**
 * Body of GET quoteslist.
 */
data class ListQuotes(val details: List<PojoQuotes>)
