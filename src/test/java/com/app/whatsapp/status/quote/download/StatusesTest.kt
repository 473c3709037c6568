/*
 * Drives MainActivity's Statuses tab under Robolectric against files created under external
 * storage at each StatusProvider's path, with modification times set relative to now(). Helpers
 * swipe the tab's pager to a page, read that page's FastAdapter items and laid-out rows, and fake
 * a pull to refresh with touch events. The cases cover listing per provider, empty and missing
 * folders, types and new labels around the last close time, multi-select saving through the
 * progress sheet, and the boot broadcast that starts StatusWatcherService. mainScreen keeps the
 * last controller so a test can stop and restart the activity.
 */
package com.app.whatsapp.status.quote.download

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.StatusProvider.WHATS_APP
import com.app.whatsapp.status.quote.download.data.StatusProvider.WHATS_APP_BUSINESS
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.service.StatusWatcherService
import com.app.whatsapp.status.quote.download.ui.adapters.items.StatusItem
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import com.app.whatsapp.status.quote.download.ui.main.ProgressBottomFragment
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.now
import com.mikepenz.fastadapter.FastAdapter
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StatusesTest {

    private val application = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use shadows the current main looper.
     */
    private val mainLooperShadow get() = shadowOf(Looper.getMainLooper())
    private var mainScreen: ActivityController<MainActivity>? = null

    @After
    fun tearDown() = resetAppGlobals()

    /**
     * Content is the name repeated 100 times, so the size is 100 bytes per character: clip.mp4
     * gives 800 bytes, shown as 800 B. The mtime is minutesAgo × 60_000 ms before now().
     */
    private fun statusFile(provider: StatusProvider, name: String, minutesAgo: Long): File =
        File(Environment.getExternalStorageDirectory(), provider.path).apply { mkdirs() }.resolve(name).apply {
            writeText(name.repeat(100))
            setLastModified(now() - minutesAgo * 60_000)
        }

    /**
     * Builds, starts and resumes the activity and keeps its controller in mainScreen.
     */
    private fun openStatusesTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { mainScreen = it }.get()

    /** Swipes the Statuses tab's pager to [position]; gives that page's list fragment. */
    private fun MainActivity.page(position: Int): Fragment {
        val statusesFragment = supportFragmentManager.findFragmentByTag("StatusesFragment")!!
        statusesFragment.requireView().findViewById<ViewPager>(R.id.fragmentViewPager).currentItem = position
        // Idling lets the pager create the page's fragment before the tag lookup below.
        mainLooperShadow.idle()
        return statusesFragment.childFragmentManager.findFragmentByTag("android:switcher:${R.id.fragmentViewPager}:$position")!!
    }

    private fun Fragment.list(): RecyclerView = requireView().findViewById(R.id.statusesList)

    @Suppress("UNCHECKED_CAST")
    private fun Fragment.items() = (list().adapter as FastAdapter<StatusItem>).let { adapter -> (0 until adapter.itemCount).map { adapter.getItem(it)!! } }

    /**
     * 100 ms of looper time lets the list lay out; a position with no laid-out view holder makes
     * the !! throw.
     */
    private fun Fragment.row(position: Int): View = list().also { mainLooperShadow.idleFor(Duration.ofMillis(100)) }.findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * One flag per item, in adapter order.
     */
    private fun Fragment.newLabels() = items().indices.map { row(it).findViewById<View>(R.id.newLabel).visibility == View.VISIBLE }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Drags the list down as a user pulls to refresh. */
    private fun Fragment.pullToRefresh() {
        // The last load's spinner stops 600 ms after it ends; a refreshing layout takes no pull.
        mainLooperShadow.idleFor(Duration.ofSeconds(1))
        val layout = requireView().findViewById<ViewGroup>(R.id.statusesRefreshLayout)
        val time = SystemClock.uptimeMillis()
        // Down at y 10, moves to 30 and 600, up at 600: a 590 px downward drag at x 100, all
        // events sharing one time.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)
            .forEach { (action, y) -> layout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100f, y, 0)) }
        // Robolectric draws no frames, so the spinner's animation, whose end calls the refresh
        // listener, is ended here as the next frame would.
        val spinner = (0 until layout.childCount).map(layout::getChildAt).first { it is ImageView }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }

    @Test
    fun statusesTabListsEachProvidersStatusesAndPullToRefreshAddsNewOnes() {
        // WhatsApp gets a video from an hour ago, WA Business a photo from five minutes ago.
        statusFile(WHATS_APP, "clip.mp4", minutesAgo = 60)
        statusFile(WHATS_APP_BUSINESS, "photo.jpg", minutesAgo = 5)
        val activity = openStatusesTab()
        val whatsApp = activity.page(0)
        val pager = activity.findViewById<ViewPager>(R.id.fragmentViewPager)
        // Three pages with these titles, in this order.
        assertEquals(listOf("WhatsApp", "WA Business", "GB WhatsApp"), (0..2).map { pager.adapter!!.getPageTitle(it) })
        waitUntil { whatsApp.items().size == 1 }
        val clipRow = whatsApp.row(0)
        // 60 minutes shows as 1 hour ago; 800 bytes as 800 B.
        assertEquals("1 hour ago", clipRow.text(R.id.statusTime))
        assertEquals("800 B", clipRow.text(R.id.statusSize))
        assertEquals(View.VISIBLE, clipRow.findViewById<View>(R.id.videoPlayIndicatorContainer).visibility)

        // Added after the first load, so only the refresh below can bring it in; at one minute old
        // it goes first.
        statusFile(WHATS_APP, "new.jpg", minutesAgo = 1)
        whatsApp.pullToRefresh()
        waitUntil { whatsApp.items().size == 2 }
        assertEquals(listOf("new.jpg", "clip.mp4"), whatsApp.items().map { File(it.model.path).name })
        // The JPEG row hides the play indicator that the MP4 row shows.
        assertEquals(View.GONE, whatsApp.row(0).findViewById<View>(R.id.videoPlayIndicatorContainer).visibility)

        // Swiping to page 1 lists only WA Business's folder.
        val business = activity.page(1)
        waitUntil { business.items().size == 1 }
        assertEquals("photo.jpg", File(business.items()[0].model.path).name)
    }

    @Test
    fun emptyFolderOffersToLaunchTheAppAndMissingFolderSaysNotInstalled() {
        // Only WhatsApp's folder is created, and left empty; WA Business's folder stays missing.
        File(Environment.getExternalStorageDirectory(), WHATS_APP.path).mkdirs()
        val activity = openStatusesTab()
        val whatsApp = activity.page(0).requireView()
        waitUntil { whatsApp.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        assertEquals("No statuses", whatsApp.text(R.id.emptyViewTextTitle))
        assertEquals(application.getString(R.string.no_statuses_body), whatsApp.text(R.id.emptyViewTextBody))
        val launchButton = whatsApp.findViewById<TextView>(R.id.emptyViewLaunchAppButton)
        assertEquals("Open WhatsApp", launchButton.text.toString())
        // With no launcher activity registered for com.whatsapp, the click only shows a toast.
        launchButton.performClick()
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast())
        // Registers a launcher activity for com.whatsapp so the second click resolves and starts
        // it.
        shadowOf(application.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp"),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.whatsapp"; name = "com.whatsapp.Main" } }
        )
        launchButton.performClick()
        assertEquals("com.whatsapp", shadowOf(activity).nextStartedActivity.component!!.packageName)

        val business = activity.page(1).requireView()
        waitUntil { business.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        // A missing folder gives the not-installed text and hides the launch button.
        assertEquals("WA Business is not installed", business.text(R.id.emptyViewTextBody))
        assertEquals(View.GONE, business.findViewById<View>(R.id.emptyViewLaunchAppButton).visibility)
    }

    @Test
    fun statusesAreTypedNewestFirstAndLabelledNewSinceLastCloseOrLastRefresh() {
        // The last close is 45 minutes ago, which splits the statuses below into new and not new.
        SettingsHelper(application).lastCloseTime = now() - 45 * 60_000
        // A phone starts the manifest's providers (this one reports the close) at process start.
        application.contentResolver.acquireContentProviderClient("${application.packageName}.lifecycle-process")!!.close()
        // old.JPG checks that an upper-case extension is still typed as an image; notes.txt is not
        // listed at all.
        statusFile(WHATS_APP, "old.JPG", minutesAgo = 120)
        statusFile(WHATS_APP, "moving.gif", minutesAgo = 60)
        statusFile(WHATS_APP, "clip.mp4", minutesAgo = 30)
        statusFile(WHATS_APP, "notes.txt", minutesAgo = 1)
        val whatsApp = openStatusesTab().page(0)
        waitUntil { whatsApp.items().isNotEmpty() }
        // Newest first: clip.mp4 (30 min), moving.gif (60), old.JPG (120).
        assertEquals(listOf(StatusType.VIDEO, StatusType.GIF, StatusType.IMAGE), whatsApp.items().map { it.model.type })
        // Only clip.mp4, at 30 minutes, is newer than the close 45 minutes ago.
        assertEquals(listOf(true, false, false), whatsApp.newLabels())

        // A status comes after that load, then the app is closed and reopened: it is new since the
        // last refresh though older than the close.
        statusFile(WHATS_APP, "fresh.png", minutesAgo = 0)
        Thread.sleep(10) // so the close comes later than this status
        // Stopping the activity is the close; idling a second lets pending work run before it
        // starts again.
        mainScreen!!.pause().stop()
        mainLooperShadow.idleFor(Duration.ofSeconds(1))
        mainScreen!!.start().resume()
        waitUntil { whatsApp.items().size == 4 }
        assertEquals("fresh.png", File(whatsApp.items()[0].model.path).name)
        // clip.mp4 loses its label, since it is now older than the latest close.
        assertEquals(listOf(true, false, false, false), whatsApp.newLabels())
    }

    /** Long-presses the first status, taps the second, then the Save action; gives the progress sheet. */
    private fun MainActivity.saveFirstTwoStatuses(beforeSaving: () -> Unit = {}): ProgressBottomFragment {
        val whatsApp = page(0)
        // Waits for both rows; the long press starts selection and the tap adds the second status.
        waitUntil { whatsApp.items().size == 2 }
        whatsApp.row(0).performLongClick()
        whatsApp.row(1).performClick()
        beforeSaving()
        // Looks views up by content description; single throws unless exactly one is described as
        // Save.
        val views = ArrayList<View>().also { window.decorView.findViewsWithText(it, "Save", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) }
        views.single { it.contentDescription == "Save" }.performClick()
        mainLooperShadow.idle()
        // The sheet lives in the page fragment's child manager under this tag.
        return whatsApp.childFragmentManager.findFragmentByTag("SaveStatusProgressBottomFragment") as ProgressBottomFragment
    }

    @Test
    fun longPressSelectAndSaveCopiesTheStatusesToTheSavedFolderFromSettings() {
        val photo = statusFile(WHATS_APP, "photo.jpg", minutesAgo = 5)
        val clip = statusFile(WHATS_APP, "clip.mp4", minutesAgo = 10)
        val savedFolder = File(Environment.getExternalStorageDirectory(), "Chosen").apply { mkdirs() }
        // Writing storage_chooser_path directly points the saved folder at Chosen; commit stores
        // it before the activity starts.
        SettingsHelper(application).prefs.edit().putString("storage_chooser_path", savedFolder.path).commit()
        val sheet = openStatusesTab().saveFirstTwoStatuses().requireView()
        waitUntil { sheet.findViewById<View>(R.id.dismissButton).visibility == View.VISIBLE }
        // Both statuses copied, none failed.
        assertEquals("Saved 2 of 2 (0 failed)", sheet.text(R.id.progressTextSub))
        // The copies match their sources byte for byte.
        assertArrayEquals(photo.readBytes(), savedFolder.resolve("photo.jpg").readBytes())
        assertArrayEquals(clip.readBytes(), savedFolder.resolve("clip.mp4").readBytes())
    }

    @Test
    fun aStatusGoneBeforeSavingCountsAsFailedAndTheSheetStillEnds() {
        statusFile(WHATS_APP, "photo.jpg", minutesAgo = 5)
        val clip = statusFile(WHATS_APP, "clip.mp4", minutesAgo = 10)
        // clip.mp4 is deleted after selection but before Save is tapped.
        val sheet = openStatusesTab().saveFirstTwoStatuses(beforeSaving = { clip.delete() })
        val dismissButton = sheet.requireView().findViewById<View>(R.id.dismissButton)
        waitUntil { dismissButton.visibility == View.VISIBLE }
        assertEquals("Saved 1 of 2 (1 failed)", sheet.requireView().text(R.id.progressTextSub))
        // Only photo.jpg reached the saved folder that SettingsHelper names.
        assertEquals(listOf("photo.jpg"), File(SettingsHelper(application).savedStatusPath).list()!!.toList())
        dismissButton.performClick()
        mainLooperShadow.idle()
        // Dismissing removes the sheet from its fragment manager.
        assertFalse(sheet.isAdded)
    }

    @Test
    fun bootStartsTheWatcherWhichNotifiesANewStatusAndOffersRefreshOnItsList() {
        // Grants both storage permissions before the activity starts.
        shadowOf(application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // WA Business has only an hour-old status; WhatsApp's folder exists but is empty.
        statusFile(WHATS_APP_BUSINESS, "old.jpg", minutesAgo = 60)
        File(Environment.getExternalStorageDirectory(), WHATS_APP.path).mkdirs()
        val activity = openStatusesTab()
        val whatsApp = activity.page(0)
        waitUntil { whatsApp.requireView().findViewById<View>(R.id.emptyView).isShown }

        // The last scan was a minute ago; a status has come since.
        SettingsHelper(application).lastScanTime = now() - 60_000
        statusFile(WHATS_APP, "new.jpg", minutesAgo = 0)
        // Clears services started so far, so nextStartedService below is the one the boot
        // broadcast started.
        shadowOf(application).clearStartedServices()
        application.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        mainLooperShadow.idle()
        val serviceIntent = shadowOf(application).nextStartedService
        assertEquals(StatusWatcherService::class.java.name, serviceIntent.component!!.className)
        // Timer threads already running are noted first, so the later check looks only at ones
        // added after this point.
        val timerThreads = { Thread.getAllStackTraces().keys.filter { it.name == "FileObserverTimer" } }
        val earlierTimerThreads = timerThreads()
        // Creates the service and delivers one start command (flags 0, start id 1).
        val service = Robolectric.buildService(StatusWatcherService::class.java, serviceIntent).create().startCommand(0, 1)
        waitUntil { activity.findViewById<TextView>(R.id.snackbar_text)?.text == "New statuses are available" }
        val notifications = shadowOf(application.getSystemService(NotificationManager::class.java))
        // Only WhatsApp, which got new.jpg after the last scan, has a notification; WA Business's
        // hour-old status predates that scan.
        assertEquals("New statuses are available", shadowOf(notifications.getNotification(WHATS_APP.notificationId)).contentText)
        assertNull(notifications.getNotification(WHATS_APP_BUSINESS.notificationId))
        // The snackbar's action reloads WhatsApp's list, which then holds the one new status.
        activity.findViewById<View>(R.id.snackbar_action).performClick()
        waitUntil { whatsApp.items().size == 1 }
        service.destroy()
        // The destroyed service's watch timer stops.
        waitUntil { (timerThreads() - earlierTimerThreads).isEmpty() }

        // With notifications off, boot starts nothing.
        SettingsHelper(application).prefs.edit().putBoolean(SettingsHelper.NOTIFICATIONS_KEY, false).commit()
        application.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        mainLooperShadow.idle()
        assertNull(shadowOf(application).nextStartedService)
    }
}
