/*
 * Converts the error body of an unsuccessful Retrofit response into a PojoError using the shared
 * client's converter, and never throws.
 */
package com.app.whatsapp.status.quote.download.utils.handler

import com.app.whatsapp.status.quote.download.utils.network.RetroApiClient
import com.app.whatsapp.status.quote.download.utils.pojo.PojoError
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Response

//parses errors
object ErrorHandler {
    fun parseError(response: Response<*>) : PojoError {
        val converter: Converter<ResponseBody, PojoError> = RetroApiClient.client
            .responseBodyConverter(PojoError::class.java, arrayOfNulls<Annotation>(0))
        return try {
            // A missing body or a null result makes !! throw, and the catch turns that into an
            // empty PojoError.
            converter.convert(response.errorBody()!!)!!
        } catch (e: Exception) {
            PojoError()
        }
    }
}
