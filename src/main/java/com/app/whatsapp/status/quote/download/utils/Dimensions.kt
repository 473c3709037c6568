package com.app.whatsapp.status.quote.download.utils

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Pixel size of a status image, parcelled along with its Status.
 */
@Parcelize
data class Dimensions(val width: Int, val height: Int) : Parcelable
