package com.app.whatsapp.status.quote.download

import android.os.Looper
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import org.junit.Assert.assertTrue
import org.greenrobot.eventbus.EventBus
import org.koin.core.context.stopKoin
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

/**
 * Test support: clears what outlives one test's app in the shared JVM: Koin's global container,
 * Glide's singleton, EventBus's default bus (with the lists registered on it) and FileProvider's
 * cache of roots (each test has its own temp folders).
 */
fun resetAppGlobals() {
    stopKoin()
    Glide.tearDown()
    EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
}
