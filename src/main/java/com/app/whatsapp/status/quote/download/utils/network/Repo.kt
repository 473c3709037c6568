/*
 * Sends the quotes-list request asynchronously and reports through a two-argument callback. On
 * success the error is null and the details list is passed. An unsuccessful HTTP status passes a
 * PojoError, and a transport failure passes the throwable's string.
 */
package com.app.whatsapp.status.quote.download.utils.network

import com.app.whatsapp.status.quote.download.utils.handler.ErrorHandler
import com.app.whatsapp.status.quote.download.utils.pojo.ListQuotes
import com.app.whatsapp.status.quote.download.utils.pojo.PojoQuotes
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//It is a repository module.
object Repo {

    /**
     * Created once, on first access to Repo, from the shared Retrofit instance.
     */
    val client = RetroApiClient.client.create(
        Source::class.java)

    fun getRandomQuote(callback:(err:Any?,res:List<PojoQuotes>?)->Unit){
        client.randomQuote().enqueue(object : Callback<ListQuotes>{
            override fun onResponse(call: Call<ListQuotes>, response: Response<ListQuotes>) {
                if (response.isSuccessful){
                    callback(null,response.body()!!.details)
                } else {
                    callback(ErrorHandler.parseError(response),null)
                }
            }

            override fun onFailure(call: Call<ListQuotes>, t: Throwable) {
                callback(t.toString(),null)
            }
        })
    }
}
