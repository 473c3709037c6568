/*
 * Holds global state; the lateinit values throw if read before assignment.
 */
package com.app.whatsapp.status.quote.download.utils.reusables

import android.content.SharedPreferences

import com.app.whatsapp.status.quote.download.utils.pojo.ObjectGradient

lateinit var Prefs: SharedPreferences

lateinit var Gradients : List<ObjectGradient>

/**
 * Eight angles, 45 degrees apart.
 */
val Angles = listOf<Int>(0, 45, 90, 135, 180, 225, 270, 315 )
