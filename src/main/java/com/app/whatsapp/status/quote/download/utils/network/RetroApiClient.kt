package com.app.whatsapp.status.quote.download.utils.network

import retrofit2.Retrofit

object RetroApiClient {

    private var retrofit: Retrofit? = null
    val client: Retrofit
        get() {
            // Built on first access and reused for every later call.
            if (retrofit==null) {
                retrofit = Retrofit.Builder()
                    .baseUrl("https://api.quotable.io/")
                    .build()
            }
            return retrofit!!
        }
}
