/*
 * Robolectric tests of QuoteActivity. Each starts the screen, sometimes after storing a language,
 * and waits until a quote is visible. The quote is checked against the trimmed quotes of the
 * matching asset file. The tests then exercise refresh, image change, the language sheet, download
 * behind a storage permission, and share. The server-down test points the quote.image.url system
 * property at a closed port and restores it afterwards.
 */
package com.app.whatsapp.status.quote.download

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.whatsapp.status.quote.download.data.models.Quote
import com.app.whatsapp.status.quote.download.ui.main.QuoteActivity
import com.app.whatsapp.status.quote.download.utils.SharedPreference
import com.app.whatsapp.status.quote.download.utils.reusables.DEFAULT_DOWNLOAD_PATH
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class QuoteTest {

    @After
    fun tearDown() = resetAppGlobals()

    private fun startQuoteScreen(language: String? = null): QuoteActivity {
        StandIns.server
        // The language is written before the activity is created, under language_id, in the same
        // store the screen reads.
        language?.let { SharedPreference(RuntimeEnvironment.getApplication()).saveString("language_id", it) }
        return Robolectric.buildActivity(QuoteActivity::class.java).setup().get()
    }

    private fun QuoteActivity.shownQuote() =
        Quote(findViewById<TextView>(R.id.quote).text.toString(), findViewById<TextView>(R.id.author).text.toString())

    /**
     * Reads the asset from the source tree and trims both fields before comparing with the shown
     * text.
     */
    private fun quotesOf(asset: String) =
        Gson().fromJson(File("src/main/assets/$asset").readText(), Array<Quote>::class.java)
            .map { Quote(it.quoteText.trim(), it.quoteAuthor.trim()) }

    private fun QuoteActivity.click(id: Int) = findViewById<View>(id).performClick()

    private fun QuoteActivity.quoteShown() = findViewById<View>(R.id.quote).visibility == View.VISIBLE

    @Test
    fun quoteOfStoredLanguageShownOverServerImageThenRefreshedAndImageChanged() {
        // With "Gujarati Status" stored, the quote must come from gujrati.json.
        val activity = startQuoteScreen("Gujarati Status")
        waitUntil { activity.quoteShown() }
        assertTrue(activity.shownQuote() in quotesOf("gujrati.json"))
        val firstImage = activity.bitmap!!
        val background = activity.findViewById<ImageView>(R.id.background)
        // The background shows the very bitmap object that the activity holds.
        assertSame(firstImage, (background.drawable as BitmapDrawable).bitmap)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)

        // Refresh starts a load. The image-change tap made during it is refused with the wait
        // toast.
        activity.click(R.id.refresh)
        activity.click(R.id.changeImage)
        assertEquals("please wait for loading to finish", ShadowToast.getTextOfLatestToast())
        waitUntil { activity.quoteShown() && !activity.loading }
        assertTrue(activity.shownQuote() in quotesOf("gujrati.json"))
        val refreshedImage = activity.bitmap!!
        // assertNotSame compares identity, so a new bitmap object passes even when its pixels
        // match.
        assertNotSame(firstImage, refreshedImage)

        activity.click(R.id.changeImage)
        waitUntil { !activity.loading }
        assertNotSame(refreshedImage, (background.drawable as BitmapDrawable).bitmap)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressImage).visibility)
    }

    @Test
    fun languageChosenInSheetIsStoredAndItsQuoteShown() {
        val activity = startQuoteScreen()
        waitUntil { activity.quoteShown() }
        // Choosing Hindi and pressing Done must store "Hindi Status" and load from
        // hindiquote.json.
        activity.click(R.id.changeLanguage)
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<View>(R.id.radioHindi).performClick()
        sheet.findViewById<View>(R.id.btnDone).performClick()
        assertEquals("Hindi Status", SharedPreference(activity).getValueString("language_id"))
        waitUntil { activity.quoteShown() }
        assertTrue(activity.shownQuote() in quotesOf("hindiquote.json"))
    }

    /** DEFAULT_DOWNLOAD_PATH is fixed at first use, so it may be an earlier test's folder. */
    private fun savedQuotes() = File(DEFAULT_DOWNLOAD_PATH).listFiles().orEmpty().toSet()

    /**
     * Checks that only the write-storage permission was requested, then answers it with that
     * request's code.
     */
    private fun answerPermission(activity: QuoteActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
    }

    @Test
    fun downloadAsksPermissionAndSavesJpegOfScreen() {
        val activity = startQuoteScreen()
        waitUntil { activity.quoteShown() }
        // Taking a snapshot first makes the set difference exactly the new file, even when earlier
        // tests left files behind.
        val before = savedQuotes()
        activity.click(R.id.download)
        answerPermission(activity, PackageManager.PERMISSION_GRANTED)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Quote saved successfully" }
        val saved = (savedQuotes() - before).single()
        assertTrue(saved.name.endsWith(".jpg"))
        val bytes = saved.readBytes()
        // A JPEG file starts with the bytes FF D8.
        assertTrue(bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.actions).visibility)
    }

    @Test
    fun storagePermissionRefusedShowsToastAndSavesNothing() {
        val activity = startQuoteScreen()
        waitUntil { activity.quoteShown() }
        val before = savedQuotes()
        activity.click(R.id.download)
        answerPermission(activity, PackageManager.PERMISSION_DENIED)
        waitUntil { ShadowToast.getTextOfLatestToast() == "Kindly provide storage permission to save Quote" }
        // A refusal adds no file.
        assertEquals(before, savedQuotes())
    }

    @Test
    fun shareWritesPngThroughFileProviderAndStartsChooser() {
        val activity = startQuoteScreen()
        waitUntil { activity.quoteShown() }
        activity.click(R.id.shareQuote)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // image.png under cacheDir/images maps to this provider URI.
        assertEquals("content://com.app.whatsapp.status.quote.download.fileprovider/images/image.png", uri.toString())
        assertEquals("image/png", send.type)
        val png = File(activity.cacheDir, "images/image.png").readBytes()
        // Bytes 1 to 3 of a PNG signature read "PNG".
        assertEquals("PNG", String(png, 1, 3))
    }

    @Test
    fun imageServerDownShowsErrorAndClearsLoading() {
        // imageUrl is read only after StandIns.server, so the restored value is the one present
        // once that has run.
        StandIns.server
        val imageUrl = System.getProperty("quote.image.url")
        // Binding port 0 picks a free port. Closing it at once leaves nothing listening there, so
        // connections are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("quote.image.url", "http://127.0.0.1:$closedPort/600x900")
        try {
            val activity = startQuoteScreen()
            waitUntil { ShadowToast.getTextOfLatestToast() == "error fetching quote image" }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
            // Resetting makes each wait see only a toast raised by the next action.
            ShadowToast.reset()
            activity.click(R.id.refresh)
            waitUntil { ShadowToast.getTextOfLatestToast() == "error fetching quote image" }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
            ShadowToast.reset()
            activity.click(R.id.changeImage)
            waitUntil { ShadowToast.getTextOfLatestToast() == "error fetching quote image" }
            assertEquals(View.GONE, activity.findViewById<View>(R.id.progressImage).visibility)
        } finally {
            // Restored in finally so later tests get the original URL even when this test fails.
            System.setProperty("quote.image.url", imageUrl)
        }
    }
}
