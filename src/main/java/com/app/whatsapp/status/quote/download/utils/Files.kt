package com.app.whatsapp.status.quote.download.utils

import android.graphics.BitmapFactory
import android.os.Environment
import android.webkit.MimeTypeMap
import java.io.File
import java.util.Locale

private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "webp")
private val VIDEO_EXTENSIONS = setOf("mp4", "3gp", "mkv", "webm", "mov")

/**
 * Used when MimeTypeMap knows no type for the extension.
 */
private val KNOWN_MIME_TYPES = mapOf(
    "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp",
    "gif" to "image/gif", "mp4" to "video/mp4", "3gp" to "video/3gpp", "mkv" to "video/x-matroska",
    "webm" to "video/webm", "mov" to "video/quicktime"
)

/**
 * Reads only the image bounds; null when the file can't be decoded as an image.
 */
fun File.getImageDimensions(): Dimensions? = try {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeFile(absolutePath, options)
    if (options.outWidth > 0 && options.outHeight > 0) Dimensions(options.outWidth, options.outHeight) else null
} catch (e: Exception) {
    null
}

fun File.getMimeType(): String {
    val ext = extension.lowercase(Locale.ROOT)
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        ?: KNOWN_MIME_TYPES[ext]
        ?: "application/octet-stream"
}

/**
 * Still images only: a GIF is not an image here but a GIF (see isGif).
 */
fun File.isImage(): Boolean = extension.lowercase(Locale.ROOT) in IMAGE_EXTENSIONS

fun File.isGif(): Boolean = extension.equals("gif", ignoreCase = true)

fun File.isVideo(): Boolean = extension.lowercase(Locale.ROOT) in VIDEO_EXTENSIONS

/**
 * Image, GIF or video: the files a status can be.
 */
fun File.isIGV(): Boolean = isImage() || isGif() || isVideo()

fun String.toFile(): File = File(this)

@JvmName("pathToFile")
fun toFile(path: String): File = File(path)

/**
 * Deletes without throwing; false when the file was not deleted.
 */
fun File.deleteQuietly(): Boolean = try {
    delete()
} catch (e: Exception) {
    false
}

/**
 * This path relative to the external storage root, e.g. "WhatsApp/Media/.Statuses".
 */
fun String.createFullInternalStorageFile(): File = File(Environment.getExternalStorageDirectory(), this)

/**
 * Human-readable size in 1024 steps, e.g. 1258291 gives "1.2 MB".
 */
fun formatBytes(bytes: Long): String {
    val units = listOf("B", "KB", "MB", "GB", "TB", "PB", "EB")
    var value = bytes.toDouble()
    var unit = 0
    while (value >= 1024 && unit < units.lastIndex) {
        value /= 1024
        unit++
    }
    return if (unit == 0) "$bytes B" else String.format(Locale.getDefault(), "%.1f %s", value, units[unit])
}
