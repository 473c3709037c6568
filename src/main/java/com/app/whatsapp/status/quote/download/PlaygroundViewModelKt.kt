package com.app.whatsapp.status.quote.download

/**
 * Shows which thread, such as a Dispatchers.IO worker, built each string.
 */
fun getThreadName(): String = Thread.currentThread().name
