/*
 * Wraps a failure, and the message defaults to the throwable's own message.
 */
package com.app.whatsapp.status.quote.download.data.errors

data class ErrorDetails(
    val error: Throwable,
    val errorMessage: String? = error.message,
    val localizedMessage: Int? = null,
    val errorCode: Int? = null,
)
