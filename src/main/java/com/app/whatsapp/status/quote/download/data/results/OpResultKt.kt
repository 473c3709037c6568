@file:JvmName("OpResultKt")

package com.app.whatsapp.status.quote.download.data.results

import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails

/**
 * Return type widens to OpResult so callers needn't name subclasses.
 */
fun <T> success(data: T): OpResult<T> = OpResult.Success(data)

fun <T> failure(errorDetails: ErrorDetails): OpResult<T> = OpResult.Failure(errorDetails)

fun <T> loading(): OpResult<T> = OpResult.Loading()
