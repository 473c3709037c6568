package com.app.whatsapp.status.quote.download

import stubs.server.StandInServer
import java.io.File

/**
 * Test support: the stand-in server from stubs/, started once for the whole run, with the app's
 * image and quotes URLs pointed at it.
 */
object StandIns {
    val server: StandInServer by lazy {
        StandInServer.start(0, File("src/main/assets")).also {
            System.setProperty("quote.image.url", it.imageUrl)
            System.setProperty("quotes.api.url", it.url)
        }
    }
}
