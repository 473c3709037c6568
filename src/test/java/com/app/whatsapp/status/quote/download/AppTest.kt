/*
 * Robolectric tests that boot App and drive MainActivity, its drawer and bottom navigation,
 * SettingsActivity and PlaygroundViewModel. They check the toasts, started activities and
 * services, preferences and files these produce. Each test builds its own activity, and
 * resetAppGlobals runs after every test. Delayed UI work is advanced by idling the main Looper.
 * Work on other threads is awaited with waitUntil before assertions are made.
 */
package com.app.whatsapp.status.quote.download

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.StatusesRepository
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.service.StatusWatcherService
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import com.app.whatsapp.status.quote.download.ui.main.QuoteActivity
import com.app.whatsapp.status.quote.download.ui.settings.SettingsActivity
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.reusables.Gradients
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * This is a getter rather than a stored value, so each access reads the application of the
     * test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication() as App

    @After
    fun tearDown() = resetAppGlobals()

    /**
     * Setting null makes activeNetworkInfo null, and isNetworkConnected reads that as offline.
     */
    private fun goOffline() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    @Test
    fun appStartReadsGradientsWritesDefaultsStartsWatcherAndStoresCloseTime() {
        assertTrue(Gradients.isNotEmpty())
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingsHelper.NOTIFICATIONS_KEY, false))
        assertEquals(StatusWatcherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val settingsHelper = GlobalContext.get().koin.get<SettingsHelper>()
        assertEquals(SettingsHelper.NO_TIME, settingsHelper.lastCloseTime)

        // A phone creates the manifest's providers at process start; Robolectric on first use.
        app.contentResolver.acquireContentProviderClient("${app.packageName}.lifecycle-process")!!.close()
        // Pausing and stopping the only activity moves the process lifecycle to the background.
        // That event is dispatched after a delay, so the two-second idle must come before
        // lastCloseTime is read.
        Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(settingsHelper.lastCloseTime > 0)
    }

    @Test
    fun mainScreenShowsBarsDrawerBannerAndStatusesTab() {
        // setup runs create through resume. Idling afterwards runs what start-up posted before the
        // views are inspected.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportActionBar != null)
        assertEquals(R.id.bottom_nav_status, activity.findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId)
        assertTrue(activity.supportFragmentManager.findFragmentByTag("StatusesFragment")!!.isAdded)
        // A non-null animation shows that imgWs was animated during start-up.
        assertTrue(activity.findViewById<View>(R.id.imgWs).animation != null)
        val banner = activity.findViewById<FrameLayout>(R.id.bannerContainer)
        assertTrue(banner.getChildAt(0) is AdView)
        // The stand-in serves no ad, so the banner area is hidden but keeps its space.
        assertEquals(View.INVISIBLE, banner.visibility)
    }

    @Test
    fun offlineTapsToastAndOpenNothing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Going offline only after setup means start-up ran online and only the later taps meet no
        // connection.
        goOffline()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottomNavView)
        bottomNav.selectedItemId = R.id.bottom_nav_downloads
        // The selection stays on statuses because the downloads tab is refused while offline. That
        // refusal is the first toast.
        assertEquals(R.id.bottom_nav_status, bottomNav.selectedItemId)
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.imgWs).performClick()
        activity.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_quotes, 0)
        assertNull(shadowOf(activity).nextStartedActivity)
        // This count covers every toast since the test began: the tab refusal, the imgWs tap and
        // the quotes item, with no activity started by any of them.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun drawerOpensAppsRatingSharingAndQuotes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Registering a launcher activity for this package lets getLaunchIntentForPackage find it.
        // The business package gets none, so launchApp toasts instead.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp")
        shadowOf(app.packageManager).addResolveInfoForIntent(launcher, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.whatsapp"; name = "com.whatsapp.Main" }
        })
        val menu = activity.findViewById<NavigationView>(R.id.navView).menu
        // Runs one drawer item, then takes the next started activity, which is null when the item
        // started none.
        fun open(id: Int): Intent? {
            menu.performIdentifierAction(id, 0)
            return shadowOf(activity).nextStartedActivity
        }
        assertEquals("com.whatsapp", open(R.id.nav_wa)!!.`package`)
        assertNull(open(R.id.nav_w4b))
        assertEquals(activity.getString(R.string.app_not_installed, "WA Business"), ShadowToast.getTextOfLatestToast())
        // The rating item opens the store page for this app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", open(R.id.nav_rate)!!.dataString)
        assertEquals(Intent.ACTION_CHOOSER, open(R.id.nav_share)!!.action)
        assertEquals(QuoteActivity::class.java.name, open(R.id.nav_quotes)!!.component!!.className)
    }

    @Test
    fun playgroundStreamsGiveThreadStampedStrings() {
        val store = ViewModelStore()
        // NewInstanceFactory builds the model outside Koin with its no-argument constructor. Tying
        // it to store makes store.clear() call onCleared.
        val model = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory()).get(PlaygroundViewModel::class.java)
        val custom = mutableListOf<String>()
        val builder = mutableListOf<String>()
        // observeForever has no lifecycle owner, so both observers are removed by hand before
        // clearing.
        val customObserver = Observer<String> { custom += it }
        val builderObserver = Observer<String> { builder += it }
        model.stringsCustom.observeForever(customObserver)
        model.stringsBuilder.observeForever(builderObserver)
        // Waits until each stream has delivered at least one value.
        waitUntil { custom.isNotEmpty() && builder.isNotEmpty() }
        // runBlocking blocks the test until the suspend call returns its string.
        val io = runBlocking { model.ioString() }
        model.stringsCustom.removeObserver(customObserver)
        model.stringsBuilder.removeObserver(builderObserver)
        // Clearing the view model ends its endless loops.
        store.clear()
        // allJob completes only once clearing has cancelled the loops. Asserting earlier could
        // race them.
        waitUntil { model.allJob.isCompleted }
        // Each first value must begin with its stream's name and carry a Dispatchers.Default
        // worker thread name. The value doubles as the failure message.
        assertTrue(custom[0], custom[0].startsWith("stringsCustom") && custom[0].contains("DefaultDispatcher-worker"))
        assertTrue(builder[0], builder[0].startsWith("stringsBuilder") && builder[0].contains("DefaultDispatcher-worker"))
        // Dispatchers.IO shares threads with Default, so a string made on IO also carries the
        // DefaultDispatcher-worker name.
        assertTrue(io, io.contains("DefaultDispatcher-worker"))
    }

    @Test
    fun settingsSwitchNotificationsPickTheSavedFolderAndOpenLinks() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.navView).menu.performIdentifierAction(R.id.nav_settings, 0)
        // The settings screen is built from the exact intent the drawer item started, extras
        // included.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val settingsHelper = GlobalContext.get().koin.get<SettingsHelper>()
        // Clicking through the fragment runs each preference's click handling as a tap would.
        fun click(key: String) = fragment.findPreference<Preference>(key)!!.performClick()

        // One click turns the notifications switch from its start-up default of true to false.
        click(SettingsHelper.NOTIFICATIONS_KEY)
        assertFalse(settingsHelper.notificationsEnabled)

        // The folder must exist before the picker opens so that it is listed among the dialog
        // items.
        val chosen = File(Environment.getExternalStorageDirectory(), "Chosen").apply { mkdirs() }
        click(SettingsActivity.PATH_PREFS_KEY)
        val root = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(root).clickOnItem(shadowOf(root).items.indexOf("Chosen"))
        // After choosing the item, the positive button of the latest dialog confirms it. Idling
        // runs what that click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(chosen.absolutePath, fragment.findPreference<Preference>(SettingsActivity.PATH_PREFS_KEY)!!.summary)
        val file = File(Environment.getExternalStorageDirectory(), "status.jpg").apply { writeText("x") }
        // A fresh repository built on the same SettingsHelper proves that saving copies into the
        // folder just picked.
        val status = Status(file.path, file.lastModified(), 1, StatusType.IMAGE, "image/jpeg", null, StatusProvider.WHATS_APP)
        runBlocking { StatusesRepository(settingsHelper).saveStatuses(listOf(status)) {} }
        assertTrue(File(chosen, "status.jpg").exists())

        // The policy and terms items each start a view intent whose data is checked.
        click(SettingsActivity.POLICY_PREFS_KEY)
        assertEquals("https://app.example/privacy-policy", shadowOf(activity).nextStartedActivity.dataString)
        click(SettingsActivity.TERMS_KEY)
        assertEquals("https://app.example/terms", shadowOf(activity).nextStartedActivity.dataString)
    }
}
