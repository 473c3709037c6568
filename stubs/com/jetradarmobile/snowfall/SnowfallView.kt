// Stand-in for com.jetradarmobile.snowfall.SnowfallView (android-snowfall, not served here).
// Own code written from the app's caller (activity_quote, QuoteActivity): a decorative view that
// is only shown and hidden, so it is a plain View that draws nothing.
package com.jetradarmobile.snowfall

import android.content.Context
import android.util.AttributeSet
import android.view.View

class SnowfallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
