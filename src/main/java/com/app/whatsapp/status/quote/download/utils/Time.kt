package com.app.whatsapp.status.quote.download.utils

import android.text.format.DateUtils

fun now(): Long = System.currentTimeMillis()

/**
 * e.g. "5 minutes ago" for a time in ms.
 */
fun relativeTimeSpanString(time: Long): CharSequence =
    DateUtils.getRelativeTimeSpanString(time, now(), DateUtils.MINUTE_IN_MILLIS)
