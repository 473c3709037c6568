package com.app.whatsapp.status.quote.download

import org.robolectric.RuntimeEnvironment
import com.app.whatsapp.status.quote.download.service.StatusWatcherService
import com.app.whatsapp.status.quote.download.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun appStartStartsWatcherAndMainScreenShows() {
        val app = RuntimeEnvironment.getApplication() as App
        assertEquals(StatusWatcherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.navFragmentContainer))
    }
}
