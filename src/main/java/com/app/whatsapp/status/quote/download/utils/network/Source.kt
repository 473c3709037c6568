/*
 * Retrofit declaration of the single GET call that returns the quotes list.
 */
package com.app.whatsapp.status.quote.download.utils.network

import com.app.whatsapp.status.quote.download.utils.pojo.ListQuotes
import retrofit2.Call
import retrofit2.http.GET

interface Source {

    @GET("quoteslist")
    fun randomQuote(): Call<ListQuotes>

}
