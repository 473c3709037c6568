/*
 * Drives MainActivity's Saved tab under Robolectric by writing files straight into the saved
 * folder that SettingsHelper names and reading back what the tab's lists show. Helpers open the
 * tab from the bottom navigation, find each pager page by the tag FragmentPagerAdapter gives it,
 * and turn a page's FastAdapter items into file names. The cases cover the empty message,
 * newest-first order, which file types each page keeps, and a multi-select delete where one
 * selected file is already gone.
 */
package com.app.whatsapp.status.quote.download

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.app.whatsapp.status.quote.download.ui.adapters.items.StatusItem
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.google.android.material.tabs.TabLayout
import com.mikepenz.fastadapter.FastAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SavedTest {

    /**
     * Resolved on first use inside a test rather than when the test object is built;
     * resetAppGlobals stops Koin after each test.
     */
    private val savedFolder by lazy { File(GlobalContext.get().koin.get<SettingsHelper>().savedStatusPath) }

    @After
    fun tearDown() = resetAppGlobals()

    /**
     * Modification time sets list order: old.jpg at 1_000_000 ms sorts after new.mp4 at 2_000_000
     * ms.
     */
    private fun saveFile(name: String, lastModified: Long) =
        File(savedFolder, name).apply { writeText(name); setLastModified(lastModified) }

    private fun openSavedTab(controller: ActivityController<MainActivity>): Fragment {
        controller.get().findViewById<View>(R.id.bottom_nav_downloads).performClick()
        // The fragment's view can appear only after later looper work, so the lookup waits for it.
        waitUntil { controller.get().supportFragmentManager.findFragmentByTag("SavedFragment")?.view != null }
        return controller.get().supportFragmentManager.findFragmentByTag("SavedFragment")!!
    }

    /**
     * FragmentPagerAdapter tags pages as android:switcher:<pager id>:<position>; a page not yet
     * created makes the !! throw.
     */
    private fun page(saved: Fragment, position: Int) =
        saved.childFragmentManager.findFragmentByTag("android:switcher:${R.id.fragmentViewPager}:$position")!!

    private fun list(saved: Fragment, position: Int) =
        page(saved, position).requireView().findViewById<RecyclerView>(R.id.savedStatusesList)

    @Suppress("UNCHECKED_CAST")
    private fun names(saved: Fragment, position: Int): List<String> {
        val adapter = list(saved, position).adapter as FastAdapter<StatusItem>
        return (0 until adapter.itemCount).map { File(adapter.getItem(it)!!.model.path).name }
    }

    /**
     * Depth-first search of the view tree; the first action item whose title equals title wins.
     */
    private fun View.findActionItem(title: String): View? = when (this) {
        is ActionMenuItemView -> takeIf { itemData.title == title }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findActionItem(title) }
        else -> null
    }

    @Test
    fun savedTabSaysNoSavedItemsThenListsSavedFolderNewestFirst() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val saved = openSavedTab(controller)
        val emptyView = page(saved, 0).requireView().findViewById<View>(R.id.emptyView)
        waitUntil { emptyView.visibility == View.VISIBLE }
        assertEquals("Statuses you save will show up here.",
            page(saved, 0).requireView().findViewById<TextView>(R.id.emptyViewTextBody).text.toString())

        saveFile("old.jpg", 1_000_000)
        saveFile("new.mp4", 2_000_000)
        // Files written after the first load show up only once the activity is paused and resumed
        // here.
        controller.pause().resume()
        waitUntil { names(saved, 0).isNotEmpty() }
        assertEquals(listOf("new.mp4", "old.jpg"), names(saved, 0))
        assertEquals(View.GONE, emptyView.visibility)
    }

    @Test
    fun imagesPageShowsImagesAndGifsAndVideosPageOnlyVideos() {
        saveFile("photo.jpg", 4_000_000)
        saveFile("funny.gif", 3_000_000)
        saveFile("clip.mp4", 2_000_000)
        saveFile("notes.txt", 1_000_000)
        val saved = openSavedTab(Robolectric.buildActivity(MainActivity::class.java).setup())
        val tabs = saved.requireView().findViewById<TabLayout>(R.id.fragmentTabs)
        waitUntil { names(saved, 0).isNotEmpty() }
        // Page 0 keeps every media file in mtime order (4M, 3M, 2M); notes.txt appears on none of
        // the three pages.
        assertEquals(listOf("photo.jpg", "funny.gif", "clip.mp4"), names(saved, 0))

        tabs.getTabAt(1)!!.select()
        waitUntil { names(saved, 1).isNotEmpty() }
        // The GIF lands on the images page with the photo, not on the videos page.
        assertEquals(listOf("photo.jpg", "funny.gif"), names(saved, 1))

        tabs.getTabAt(2)!!.select()
        waitUntil { names(saved, 2).isNotEmpty() }
        assertEquals(listOf("clip.mp4"), names(saved, 2))
    }

    @Test
    fun deletingSelectedSavedStatusesCountsFailureEndsSheetAndReloads() {
        saveFile("keep.jpg", 3_000_000)
        val deleted = saveFile("delete.jpg", 2_000_000)
        val vanished = saveFile("vanished.jpg", 1_000_000)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val saved = openSavedTab(controller)
        // Waits for row 2's view holder as well, since the clicks below need laid-out rows.
        waitUntil { names(saved, 0).size == 3 && list(saved, 0).findViewHolderForAdapterPosition(2) != null }

        // By mtime the rows are keep, delete, vanished; the long press starts selection on
        // delete.jpg and the tap adds vanished.jpg.
        list(saved, 0).findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        list(saved, 0).findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Removing the file after selecting it leaves one selected item whose delete must fail.
        vanished.delete()
        controller.get().window.decorView.findActionItem("Delete")!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // The dismiss button becoming visible in the latest dialog marks the end of the delete
        // run.
        waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.dismissButton)?.visibility == View.VISIBLE }
        val sheet = ShadowDialog.getLatestDialog()
        // Two selected: one deleted, the missing one counted as failed.
        assertEquals("Deleted 1 of 2 (1 failed)", sheet.findViewById<TextView>(R.id.progressTextSub).text.toString())
        assertFalse(deleted.exists())
        sheet.findViewById<View>(R.id.dismissButton).performClick()
        // Dismissing the sheet reloads the list, leaving only keep.jpg.
        waitUntil { names(saved, 0).size == 1 }
        assertEquals(listOf("keep.jpg"), names(saved, 0))
    }
}
