// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads, not served here).
// Own code written from the app's callers: only the adaptive banner size for a width in dp.
package com.google.android.gms.ads

import android.content.Context

/**
 * A banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {

    override fun toString(): String = "${width}x$height"

    companion object {

        /**
         * A banner as wide as [width] dp, about a sixth of that high but kept between 50 dp and
         * 15% of the screen's current height (and never above 90 dp).
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize {
            val metrics = context.resources.displayMetrics
            val screenHeightDp = (metrics.heightPixels / metrics.density).toInt()
            val maxHeight = minOf(90, maxOf(50, screenHeightDp * 15 / 100))
            val height = (width / 6).coerceIn(50, maxHeight)
            return AdSize(width, height)
        }
    }
}
