package com.app.whatsapp.status.quote.download.utils.functions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.app.whatsapp.status.quote.download.utils.pojo.ObjectGradient
import com.app.whatsapp.status.quote.download.utils.reusables.Gradients
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import timber.log.Timber

private const val GRADIENTS_ASSET = "gradients.json"
private const val SHORT_ID_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

/**
 * Gradient orientation per 45° step, following the angle of an XML gradient: 0 is left to right,
 * 90 bottom to top.
 */
private val ORIENTATIONS = arrayOf(
    GradientDrawable.Orientation.LEFT_RIGHT,
    GradientDrawable.Orientation.BL_TR,
    GradientDrawable.Orientation.BOTTOM_TOP,
    GradientDrawable.Orientation.BR_TL,
    GradientDrawable.Orientation.RIGHT_LEFT,
    GradientDrawable.Orientation.TR_BL,
    GradientDrawable.Orientation.TOP_BOTTOM,
    GradientDrawable.Orientation.TL_BR
)

object F {

    /**
     * The gradients of assets/gradients.json: [{"name": "...", "colors": ["#RRGGBB", ...]}, ...].
     */
    fun readGradients(context: Context): List<ObjectGradient> =
        context.assets.open(GRADIENTS_ASSET).bufferedReader().use {
            Gson().fromJson<List<ObjectGradient>>(it, object : TypeToken<List<ObjectGradient>>() {}.type)
        }

    /**
     * The colours of a random one of Gradients.
     */
    fun randomGradient(): List<Int> = Gradients.random().colors.map { Color.parseColor(it) }

    /**
     * identical is false when a is null.
     */
    fun compareBitmaps(a: Bitmap?, b: Bitmap, callback: (identical: Boolean) -> Unit) =
        callback(a != null && a.sameAs(b))

    /**
     * A random 8-character alphanumeric id.
     */
    fun shortid(): String = (1..8).map { SHORT_ID_CHARS.random() }.joinToString("")
}

fun logd(text: String) = Timber.d(text)

/**
 * A gradient background of colors at angle degrees (multiples of 45, rounded to the nearest),
 * with corners of radius dp.
 */
fun View.setGradient(colors: IntArray, radius: Int = 0, angle: Float = 0f) {
    val step = Math.round((angle % 360 + 360) % 360 / 45f) % ORIENTATIONS.size
    background = GradientDrawable().apply {
        orientation = ORIENTATIONS[step]
        // GradientDrawable needs two colours; a single one is painted flat.
        if (colors.size == 1) setColor(colors[0]) else setColors(colors)
        setCornerRadius(radius * resources.displayMetrics.density)
    }
}

fun Context.useDrawable(@DrawableRes res: Int): Drawable? = AppCompatResources.getDrawable(this, res)
