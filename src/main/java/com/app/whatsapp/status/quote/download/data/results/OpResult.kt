package com.app.whatsapp.status.quote.download.data.results

import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails

sealed class OpResult<out T> {
    /**
     * Plain class, not data: two Loading instances never compare equal.
     */
    class Loading<T> : OpResult<T>()
    data class Success<T>(val data: T): OpResult<T>()
    data class Failure<T>(val errorDetails: ErrorDetails): OpResult<T>()
}
