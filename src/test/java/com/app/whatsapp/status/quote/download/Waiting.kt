package com.app.whatsapp.status.quote.download

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/**
 * Test support: runs the main looper until [condition] holds, while background threads (IO
 * coroutines, Glide, OkHttp) do their work; fails after [seconds].
 */
fun waitUntil(seconds: Int = 10, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        assertTrue("condition not met in $seconds s", System.currentTimeMillis() < end)
        Thread.sleep(50)
    }
}
