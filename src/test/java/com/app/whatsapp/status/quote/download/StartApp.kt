/*
 * Runs MainActivity once under Robolectric with native graphics and reports what it shows: the
 * visible texts, the latest toast, and a PNG of the decor view.
 */
package com.app.whatsapp.status.quote.download

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The README's start command (not part of the test run): the app started from its manifest with
 * the stand-in server up, MainActivity resumed, its texts printed and its window drawn to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        println("stand-in server at ${StandIns.server.url}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Gives background loads a second, then idle runs whatever they posted to the main looper
        // before the screen is read.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        printTexts(root)
        ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/main-screen.png")
        // PNG is lossless, so the quality argument 100 does not change the output.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("window drawn to ${png.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are left out.
        if (view is TextView && view.text.isNotBlank()) println("text: ${view.text}")
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
