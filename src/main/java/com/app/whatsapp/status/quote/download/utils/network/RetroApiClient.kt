/*
 * Builds one Retrofit instance with Gson conversion on first access, taking its base URL from the
 * quotes.api.url system property or a default.
 */
package com.app.whatsapp.status.quote.download.utils.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetroApiClient {

    private var retrofit: Retrofit? = null
    val client: Retrofit
        get() {
            if (retrofit==null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(System.getProperty("quotes.api.url", "https://api.quotable.io/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }
}
