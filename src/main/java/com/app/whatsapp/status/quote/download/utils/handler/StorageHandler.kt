package com.app.whatsapp.status.quote.download.utils.handler

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import com.app.whatsapp.status.quote.download.utils.functions.logd
import java.io.File
import java.io.FileOutputStream

object StorageHandler {
    //Stores image bitmap in file
    fun storeBitmapInFile(
        context: Context,
        bitmap: Bitmap,
        file: File
    ): Boolean {
        return try {
            logd(file.path)
            FileOutputStream(file).use { out ->
                // JPEG at quality 100; an existing file at this path is overwritten.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            // Registers the saved file with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(context, arrayOf(file.toString()), arrayOf("image/jpeg"), null)
            true
        } catch (e: Exception) {
            // Failures are logged, and the caller is told the image was not saved.
            e.printStackTrace()
            false
        }
    }
}
