/*
 * Holds app-wide constants, including the default save folder on external storage.
 */
package com.app.whatsapp.status.quote.download.utils.reusables

import android.os.Environment

const val ALIGN_LEFT = 0
val DEFAULT_DOWNLOAD_PATH: String = Environment.getExternalStorageDirectory().path + "/WAStatusSaver"
