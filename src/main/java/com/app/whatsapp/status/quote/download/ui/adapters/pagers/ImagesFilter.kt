/*
 * FileFilter for the IMAGES saved-status tab; it accepts a file when isImage or isGif is true, so
 * GIF files count as images.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import com.app.whatsapp.status.quote.download.utils.isGif
import com.app.whatsapp.status.quote.download.utils.isImage
import java.io.File
import java.io.FileFilter

internal object ImagesFilter : FileFilter {
  override fun accept(file: File): Boolean {
    return file.isImage() || file.isGif()
  }
}
