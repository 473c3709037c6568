// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads, not served
// here). Own code written from the app's callers: only AdRequest.Builder().build() is used.
package com.google.android.gms.ads

/**
 * The error code every load of the stand-ins ends with: there is no ad to serve.
 */
internal const val ERROR_CODE_NO_AD = 3

/**
 * A request for an ad. It carries nothing, since no ad is ever served.
 */
class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
