/*
 * FileFilter for the ALL saved-status tab; it accepts any file for which isIGV returns true.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import com.app.whatsapp.status.quote.download.utils.isIGV
import java.io.File
import java.io.FileFilter

internal object AllFilter : FileFilter {
  override fun accept(file: File): Boolean {
    return file.isIGV()
  }
}
