/*
 * Builds Status records from media files, either from a provider's folder under external storage
 * or from the saved-status folder configured in settings, and returns them sorted newest first.
 * Saving and deleting start one async job per status on the IO dispatcher. Each job updates a
 * shared ProgressState under a mutex and passes it to the caller's callback. The saved-status path
 * is read from SettingsHelper on each call, so a changed setting applies to the next operation.
 */
package com.app.whatsapp.status.quote.download.data

import android.os.Environment
import com.app.whatsapp.status.quote.download.getThreadName
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.exceptions.AppNotFoundException
import com.app.whatsapp.status.quote.download.ui.adapters.pagers.SavedStatusType
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.Dimensions
import com.app.whatsapp.status.quote.download.utils.getImageDimensions
import com.app.whatsapp.status.quote.download.utils.getMimeType
import com.app.whatsapp.status.quote.download.utils.isGif
import com.app.whatsapp.status.quote.download.utils.isIGV
import com.app.whatsapp.status.quote.download.utils.isImage
import com.app.whatsapp.status.quote.download.utils.isVideo
import com.app.whatsapp.status.quote.download.utils.toFile
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber

class StatusesRepository(private val settingsHelper: SettingsHelper) {

  /**
   * Throws AppNotFoundException when the provider's folder is missing. Only files that pass isIGV
   * become statuses, and each one gets the given provider.
   */
  suspend fun loadStatusesForProvider(statusProvider: StatusProvider): List<Status> {
    return withContext(Dispatchers.IO) {
      val externalStoragePath = Environment.getExternalStorageDirectory()
      val directory = File(externalStoragePath, statusProvider.path)

      if (!directory.exists()) {
        throw AppNotFoundException(statusProvider.displayName, statusProvider.packageName)
      }

      val statuses = directory
          .listFiles { file ->
            file.isIGV()
          }
          .map { file ->
            val type = getStatusType(file)

            Status(
                file.absolutePath,
                file.lastModified(),
                file.length(),
                type,
                file.getMimeType(),
                getFileDimensions(file, type),
                statusProvider
            )
          }
      // Sorting by descending lastModified puts the most recently written file first.
      statuses.sortedByDescending { it.lastModified }
    }
  }

  suspend fun saveStatuses(
    statuses: List<Status>, progressCallback: suspend (ProgressState) -> Unit
  ) {
    // The second argument is the number of statuses, and the other two counters start at zero.
    var progressState = ProgressState(0, statuses.size, 0)
    val progressMutex = Mutex()
    // In the supervisor scope, a failing child does not cancel its siblings. Each child also
    // catches its own exceptions.
    supervisorScope {
      withContext(Dispatchers.IO) {
        val statusTypes = statuses.joinToString { it.type.name }
        Timber.d("saving: $statusTypes")
        // Sends one report before any copy starts, so the caller sees the starting state even for
        // an empty list.
        progressCallback(progressState)
        val targetDirectory = File(settingsHelper.savedStatusPath)

        // Starts every copy concurrently. The function then awaits them in list order, so it
        // returns only after all have finished.
        statuses.mapIndexed { i, status ->
          async {
            try {
              val file = status.path.toFile()
              // Overwrite is true, so a saved file with the same name is replaced rather than
              // failing the item.
              file.copyTo(File(targetDirectory, file.name), true)
              // Stagger completion by item index
              delay(i * 100L)
              val threadName = getThreadName()
              Timber.d("copied ${status.path}, to $targetDirectory, thread=$threadName")
              // The mutex makes the read-and-replace of the shared progressState atomic across
              // children running on the IO thread pool.
              progressMutex.withLock {
                progressState = progressState.increment()
              }
            } catch (e: Exception) {
              Timber.e(e, "Error saving status $status")
              progressMutex.withLock {
                progressState = progressState.incrementFailure()
              }
            }
            // Runs on both success and failure, so the caller gets one report per item after the
            // first report.
            progressCallback(progressState)
          }
        }.forEach { it.await() }
      }
    }
  }

  suspend fun deleteStatuses(
    statuses: List<Status>, progressCallback: suspend (ProgressState) -> Unit
  ) {
    var progressState = ProgressState(0, statuses.size, 0)
    val progressMutex = Mutex()
    supervisorScope {
      withContext(Dispatchers.IO) {
        Timber.d("deleting ${statuses.size} files")
        progressCallback(progressState)

        statuses.mapIndexed { i, status ->
          async {
            try {
              // A false return from delete counts as a failure, just like a thrown exception.
              val success = status.path.toFile()
                  .delete()
              // Stagger completion by item index
              delay(i * 100L)
              Timber.d("deleted ${status.path}")
              if (success) {
                progressMutex.withLock {
                  progressState = progressState.increment()
                }
              } else {
                Timber.e("Error deleting status $status")
                progressMutex.withLock {
                  progressState = progressState.incrementFailure()
                }
              }
            } catch (e: Exception) {
              Timber.e(e, "Error deleting status $status")
              progressMutex.withLock {
                progressState = progressState.incrementFailure()
              }
            }
            progressCallback(progressState)
          }
        }.forEach { it.await() }
      }
    }
  }

  suspend fun loadSavedStatusesForFilter(type: SavedStatusType): List<Status> {
    return withContext(Dispatchers.IO) {
      val savedStatusPath = settingsHelper.savedStatusPath.toFile()
      if (!savedStatusPath.exists() || !savedStatusPath.isDirectory) {
        // A missing path, or one that is not a directory, gives an empty list rather than an
        // error.
        return@withContext emptyList<Status>()
      }
      val statuses = savedStatusPath
          .listFiles(type.filter)
          .map { file ->
            val statusType = getStatusType(file)

            // Saved statuses have a null provider because they are read from the settings folder,
            // not from an app's folder.
            Status(
                file.absolutePath,
                file.lastModified(),
                file.length(),
                statusType,
                file.getMimeType(),
                getFileDimensions(file, statusType),
                null
            )
          }
      statuses.sortedByDescending { it.lastModified }
    }
  }

  /**
   * Only images and GIFs are measured. Videos and unknown files get null dimensions.
   */
  private fun getFileDimensions(file: File, statusType: StatusType): Dimensions? {
    return when (statusType) {
      StatusType.IMAGE, StatusType.GIF -> file.getImageDimensions()
      StatusType.UNKNOWN -> null
      StatusType.VIDEO -> null
    }
  }

  /**
   * The order of checks matters: isGif is tested before isImage, so a file that passes both is
   * classed as GIF.
   */
  private fun getStatusType(file: File) = when {
    file.isGif() -> StatusType.GIF
    file.isImage() -> StatusType.IMAGE
    file.isVideo() -> StatusType.VIDEO
    else -> StatusType.UNKNOWN
  }
}
