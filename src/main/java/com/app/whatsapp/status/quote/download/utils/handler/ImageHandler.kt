/*
 * Fetches an image from a URL that can be configured, blurs it on a background coroutine and skips
 * both Glide caches, so each call goes back to the network. The result is handed to the callback
 * on the UI thread. When the new bitmap matches the one passed in, the whole fetch runs again, and
 * a failed load sends null.
 */
package com.app.whatsapp.status.quote.download.utils.handler

import android.content.Context
import android.graphics.Bitmap
import androidx.appcompat.app.AppCompatActivity
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.utils.functions.F
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.FutureTarget
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

//Handles loading of images
object ImageHandler  {
    //Blur target bitmap
    fun getBitmap(bitmap : Bitmap?, context: Context, callback: (bitmap: Bitmap?) -> Unit) {
        //Load image in background
        GlobalScope.launch {

            val future: FutureTarget<Bitmap> = Glide.with(context)
                .asBitmap()
                .load(System.getProperty("quote.image.url", "https://source.unsplash.com/600x900"))
                .transform(BlurTransformation(8, 20))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.bg6)
                .skipMemoryCache(true)
                .submit()

            try {
                // future.get() blocks this coroutine until Glide finishes, and a failed load
                // throws into the catch below.
                val bi: Bitmap = future.get()
                //Compare last image (which is an error image) with current image
                F.compareBitmaps(bitmap,bi) { identical ->
                    //Re-request if identical
                    if (identical) {
                        getBitmap(bitmap, context, callback)
                    } else (context as AppCompatActivity).runOnUiThread{
                        callback(bi)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                (context as AppCompatActivity).runOnUiThread{
                    callback(null)
                }
            }
        }
    }
}
