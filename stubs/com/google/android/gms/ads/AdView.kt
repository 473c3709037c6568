// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads, not served here).
// Own code written from the app's callers: a banner view that never gets an ad. Every loadAd ends
// in onAdFailedToLoad, posted to the main looper so it arrives after loadAd has returned (the app
// sets the listener after calling loadAd).
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var adSize: AdSize? = null
    var adUnitId: String? = null
    var adListener: AdListener? = null

    private val mainHandler = Handler(Looper.getMainLooper())
    private var destroyed = false

    /**
     * Starts a load that fails: the listener set at delivery time gets onAdFailedToLoad.
     */
    fun loadAd(adRequest: AdRequest) {
        if (destroyed) return
        mainHandler.post {
            if (!destroyed) adListener?.onAdFailedToLoad(ERROR_CODE_NO_AD)
        }
    }

    fun pause() {}

    fun resume() {}

    /**
     * Drops any failure still to be delivered; later loads do nothing.
     */
    fun destroy() {
        destroyed = true
        mainHandler.removeCallbacksAndMessages(null)
    }
}
