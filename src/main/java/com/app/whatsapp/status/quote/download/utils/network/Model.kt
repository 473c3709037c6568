package com.app.whatsapp.status.quote.download.utils.network

import androidx.appcompat.app.AppCompatActivity
import com.app.whatsapp.status.quote.download.utils.pojo.PojoQuotes
import com.app.whatsapp.status.quote.download.utils.reusables.Lifecycle

/**
 * Passes quote requests to Lifecycle.onStart together with the activity, which decides when
 * Repo.getRandomQuote runs.
 */
class Model (
    private val activity: AppCompatActivity
) {

    fun getRandomQuote(callback:(err:Any?,res:List<PojoQuotes>?)->Unit){
        Lifecycle.onStart(activity) {
            Repo.getRandomQuote(callback)
        }
    }

}
