package com.app.whatsapp.status.quote.download.utils.pojo

import android.graphics.Bitmap

/**
 * The quote picture as shown: text, colours, angle, background and alignments.
 */
class ObjectQuote(
    val quote: String,
    var gradient: IntArray,
    var angle: Float,
    val author: String,
    var authorGradient: IntArray,
    val bitmap: Bitmap,
    var quoteAlign: Int,
    var authorAlign: Int
)
