/*
 * Robolectric tests of PreviewActivity and VideoPreviewActivity. Each test writes a status file
 * under the provider's statuses folder, opens it through PreviewActivity.intent, and drives the
 * buttons and dialogs. The isSaved flag passed to open decides whether Save or Delete is shown.
 * Timed UI work is advanced by idling the main Looper. Background results are awaited by watching
 * the latest toast.
 */
package com.app.whatsapp.status.quote.download

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.ui.preview.PreviewActivity
import com.app.whatsapp.status.quote.download.ui.preview.VideoPreviewActivity
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.getMimeType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    /**
     * The statuses folder sits under external storage at the WHATS_APP provider's path.
     */
    private val statusesFolder = File(Environment.getExternalStorageDirectory(), StatusProvider.WHATS_APP.path)

    @After
    fun tearDown() = resetAppGlobals()

    /**
     * The content is "status " plus the name, so a copy can be matched by its text. Parent folders
     * are created first.
     */
    private fun statusFile(name: String) =
        File(statusesFolder, name).apply { parentFile!!.mkdirs(); writeText("status $name") }

    private fun open(file: File, type: StatusType, isSaved: Boolean): PreviewActivity {
        // For a file that does not exist, lastModified and length are both 0.
        val status = Status(file.absolutePath, file.lastModified(), file.length(), type, file.getMimeType(), null,
            StatusProvider.WHATS_APP)
        val intent = PreviewActivity.intent(status, isSaved, RuntimeEnvironment.getApplication())
        return Robolectric.buildActivity(PreviewActivity::class.java, intent).setup().get()
    }

    private fun idleSeconds(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Presses the positive button of the latest AlertDialog, then runs what that click posted.
     */
    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A real down/up pair at the centre, rather than performClick, so touch and gesture handling
     * see a tap.
     */
    private fun tap(view: View) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, view.width / 2f, view.height / 2f, 0))
    }

    /**
     * Taps Post, picks the item at appIndex in the app dialog, and returns every item label in
     * order.
     */
    private fun post(activity: Activity, appIndex: Int): List<String> {
        activity.findViewById<View>(R.id.previewPost).performClick()
        val listView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(listView).performItemClick(appIndex)
        return (0 until listView.adapter.count).map { listView.adapter.getItem(it).toString() }
    }

    @Test
    fun previewTapTogglesButtonBarAndVideoPlaysInVideoPreview() {
        val image = open(statusFile("photo.jpg"), StatusType.IMAGE, isSaved = false)
        val bar = image.findViewById<View>(R.id.reviewButtonsBarContainer)
        // The first tap slides the bar down by its own height. The second brings it back to 0.
        tap(image.findViewById(R.id.imagePreview))
        idleSeconds(1)
        // A zero height would let the translation check pass trivially.
        assertTrue(bar.height > 0)
        assertEquals(bar.height.toFloat(), bar.translationY)
        tap(image.findViewById(R.id.imagePreview))
        idleSeconds(1)
        assertEquals(0f, bar.translationY)

        val videoFile = statusFile("clip.mp4")
        val video = open(videoFile, StatusType.VIDEO, isSaved = false)
        video.findViewById<View>(R.id.videoPreviewPlayButton).performClick()
        // The player is built from the very intent the play button started, so it gets that
        // intent's file URI.
        val player = Robolectric.buildActivity(VideoPreviewActivity::class.java, shadowOf(video).nextStartedActivity)
            .setup().get()
        val videoView = player.findViewById<VideoView>(R.id.videoView)
        assertEquals(Uri.fromFile(videoFile).toString(), shadowOf(videoView).videoURIString)
        // Firing the prepared listener by hand with a new MediaPlayer is what starts playback
        // here.
        shadowOf(videoView).onPreparedListener.onPrepared(MediaPlayer())
        assertTrue(videoView.isPlaying)
    }

    @Test
    fun saveFromPreviewCopiesStatusIntoSavedFolder() {
        val file = statusFile("photo.jpg")
        val activity = open(file, StatusType.IMAGE, isSaved = false)
        // Saving and closing need no connection.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // An unsaved status hides Delete.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewDelete).visibility)
        activity.findViewById<View>(R.id.previewSave).performClick()
        // Idling runs the posted part of saving. The wait covers the part that finishes on another
        // thread.
        idleSeconds(2)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Status saved" }
        val savedFolder = File(GlobalContext.get().koin.get<SettingsHelper>().savedStatusPath)
        // The copy keeps the file name and the content.
        assertEquals("status photo.jpg", File(savedFolder, "photo.jpg").readText())
        activity.findViewById<View>(R.id.previewClose).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun deleteFromPreviewRemovesFileAndClosesScreen() {
        val file = statusFile("photo.jpg")
        // A saved status hides Save.
        val activity = open(file, StatusType.IMAGE, isSaved = true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.previewSave).visibility)
        activity.findViewById<View>(R.id.previewDelete).performClick()
        confirm()
        // The file is gone as soon as deletion is confirmed. The toast and finish come only after
        // the idle.
        assertFalse(file.exists())
        idleSeconds(2)
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun saveAndDeleteOfMissingFileShowErrorToasts() {
        // This file is never written, so it does not exist.
        val missing = File(statusesFolder, "gone.jpg")
        open(missing, StatusType.IMAGE, isSaved = false).findViewById<View>(R.id.previewSave).performClick()
        idleSeconds(2)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Could not save the status" }

        val deleter = open(missing, StatusType.IMAGE, isSaved = true)
        deleter.findViewById<View>(R.id.previewDelete).performClick()
        confirm()
        // A failed delete toasts at once and leaves the screen open.
        assertEquals("File could not be deleted", ShadowToast.getTextOfLatestToast())
        assertFalse(deleter.isFinishing)
    }

    @Test
    fun shareSendsFileThroughChooserAndPostGoesOnlyToInstalledWhatsApp() {
        val file = statusFile("photo.jpg")
        val activity = open(file, StatusType.IMAGE, isSaved = false)
        activity.findViewById<View>(R.id.previewShare).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. Its stream is a content URI, queried below like any
        // provider.
        val uri = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        activity.contentResolver.query(uri, null, null, null, null)!!.use {
            it.moveToFirst()
            // FileProvider answers DISPLAY_NAME and SIZE from the underlying file.
            assertEquals("photo.jpg", it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME)))
            assertEquals(file.length(), it.getLong(it.getColumnIndex(OpenableColumns.SIZE)))
        }

        val whatsApp = ComponentName(StatusProvider.WHATS_APP.packageName, "com.whatsapp.ContactPicker")
        val packageManager = shadowOf(activity.packageManager)
        // Installing the package and giving its activity an image send filter gives the post a
        // handler to resolve.
        packageManager.installPackage(PackageInfo().apply { packageName = whatsApp.packageName })
        packageManager.addActivityIfNotPresent(whatsApp)
        packageManager.addIntentFilterForActivity(whatsApp, IntentFilter(Intent.ACTION_SEND).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataType("image/*")
        })
        // With checkActivities on, starting an unresolvable intent throws, so the later start
        // proves the filter matches.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        // Item 1 is the business app, which is not installed. Picking it only toasts.
        assertEquals(listOf("WhatsApp", "WA Business"), post(activity, 1))
        assertEquals("WA Business is not installed", ShadowToast.getTextOfLatestToast())
        post(activity, 0)
        val posted = shadowOf(activity).nextStartedActivity
        assertEquals(whatsApp.packageName, posted.`package`)
        // The posted intent carries the same content URI as the share.
        assertEquals(uri, posted.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }
}
