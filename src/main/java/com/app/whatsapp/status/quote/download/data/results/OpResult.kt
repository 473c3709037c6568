/*
 * Represents an operation as loading, success carrying data, or failure carrying error details,
 * with builders typed as the base class.
 */
package com.app.whatsapp.status.quote.download.data.results

import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails

/**
 * The out variance lets a result of a subtype stand where a result of its supertype is expected.
 */
sealed class OpResult<out T> {
    class Loading<T> : OpResult<T>()
    data class Success<T>(val data: T): OpResult<T>()
    data class Failure<T>(val errorDetails: ErrorDetails): OpResult<T>()
}

fun <T> success(data: T): OpResult<T> = OpResult.Success(data)

fun <T> failure(errorDetails: ErrorDetails): OpResult<T> = OpResult.Failure(errorDetails)

fun <T> loading(): OpResult<T> = OpResult.Loading()
