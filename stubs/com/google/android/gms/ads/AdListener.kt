// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, not served here).
// Own code written from the app's callers: the five callbacks they override, all empty by default.
package com.google.android.gms.ads

/**
 * Receives the events of an [AdView] or [InterstitialAd]. The stand-ins never serve an ad, so in
 * practice only [onAdFailedToLoad] is ever called.
 */
open class AdListener {

    open fun onAdLoaded() {}

    open fun onAdFailedToLoad(errorCode: Int) {}

    open fun onAdOpened() {}

    open fun onAdClosed() {}

    open fun onAdLeftApplication() {}
}
