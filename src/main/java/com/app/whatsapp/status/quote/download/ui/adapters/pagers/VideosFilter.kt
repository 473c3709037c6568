package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import com.app.whatsapp.status.quote.download.utils.isVideo
import java.io.File
import java.io.FileFilter

/**
 * FileFilter that accepts video files, used by [SavedStatusType.VIDEOS]
 */
internal object VideosFilter : FileFilter {
  /**
   * Delegates wholly to isVideo, with no further checks here.
   */
  override fun accept(file: File): Boolean {
    return file.isVideo()
  }
}
