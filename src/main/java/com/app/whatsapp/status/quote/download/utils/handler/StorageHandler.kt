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
    ) {
        try {
            logd(file.path)
            val out = FileOutputStream(file)
            // JPEG at quality 100; an existing file at this path is overwritten.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            out.close()
            // Registers the saved file with the media scanner so gallery apps can list it.
            MediaScannerConnection.scanFile(context, arrayOf(file.toString()), arrayOf("image/jpeg"), null)
        } catch (e: Exception) {
            // Failures are only logged; the caller gets no signal.
            e.printStackTrace()
        }
    }
}
