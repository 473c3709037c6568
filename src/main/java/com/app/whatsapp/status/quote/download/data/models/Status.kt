/*
 * Describes one status file with its type, size, timestamp, and optional dimensions and provider,
 * and can be passed between Android components as a Parcelable.
 */
package com.app.whatsapp.status.quote.download.data.models

import android.os.Parcelable

import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.ui.adapters.base.ItemIdProvider
import com.app.whatsapp.status.quote.download.ui.adapters.base.String64HashIdProvider
import com.app.whatsapp.status.quote.download.utils.Dimensions
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Status(
    val path: String,
    val lastModified: Long,
    val sizeInBytes: Long,
    val type: StatusType,
    val mimeType: String,
    val dimensions: Dimensions?,
    val provider: StatusProvider?
) : ItemIdProvider, Parcelable {

    /**
     * The id comes only from the path, so two statuses with the same path share an id even if
     * other fields differ.
     */
    private val delegate = String64HashIdProvider(path)

    override val id: Long
        get() = delegate.id
}
