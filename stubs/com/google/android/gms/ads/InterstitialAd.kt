// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads, not served here).
// Own code written from the app's callers: a full-screen ad that is never served. loadAd makes it
// loading until onAdFailedToLoad, posted to the main looper after loadAd returns; isLoaded stays
// false, so show() has nothing to show.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

class InterstitialAd(private val context: Context?) {

    var adUnitId: String? = null
    var adListener: AdListener? = null

    var isLoading: Boolean = false
        private set

    val isLoaded: Boolean
        get() = false

    private val mainHandler = Handler(Looper.getMainLooper())

    fun loadAd(adRequest: AdRequest) {
        if (isLoading) return
        isLoading = true
        mainHandler.post {
            isLoading = false
            adListener?.onAdFailedToLoad(ERROR_CODE_NO_AD)
        }
    }

    /**
     * Nothing is ever loaded, so there is nothing to show.
     */
    fun show() {}
}
