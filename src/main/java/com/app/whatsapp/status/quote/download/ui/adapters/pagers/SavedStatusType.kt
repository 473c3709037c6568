/*
 * Lists the saved-status tabs, and each constant pairs a localized title with the FileFilter that
 * selects its files. The order of declaration sets the tab order, because
 * SavedStatusesPagerAdapter indexes values() by page position.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import android.content.Context
import com.app.whatsapp.status.quote.download.R
import java.io.FileFilter

enum class SavedStatusType {
    ALL {
        override fun displayName(context: Context): String = context.getString(R.string.all)
        override val filter: FileFilter = AllFilter
    },
    IMAGES {
        override fun displayName(context: Context): String = context.getString(R.string.Images)
        override val filter: FileFilter = ImagesFilter
    },
    VIDEOS {
        override fun displayName(context: Context): String = context.getString(R.string.Videos)
        override val filter: FileFilter = VideosFilter
    };

    abstract val filter: FileFilter

    abstract fun displayName(context: Context): String
}
