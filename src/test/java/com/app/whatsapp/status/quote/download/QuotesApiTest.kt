/*
 * Checks Model.getRandomQuote end to end over HTTP under Robolectric. Each case builds a
 * QuoteActivity, calls getRandomQuote and runs the main looper until the callback's error and
 * result arrive. The success case compares the returned quotes with the assets file the server
 * serves. The failure case puts a server answering HTTP 500 on the client's port, then leaves
 * nothing listening there, and finally starts a server on that port again.
 */
package com.app.whatsapp.status.quote.download

import com.app.whatsapp.status.quote.download.data.models.Quote
import com.app.whatsapp.status.quote.download.ui.main.QuoteActivity
import com.app.whatsapp.status.quote.download.utils.network.Model
import com.app.whatsapp.status.quote.download.utils.network.RetroApiClient
import com.app.whatsapp.status.quote.download.utils.pojo.PojoError
import com.app.whatsapp.status.quote.download.utils.pojo.PojoQuotes
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.server.StandInServer
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class QuotesApiTest {

    @After
    fun tearDown() = resetAppGlobals()

    /** Model.getRandomQuote from a started activity; the callback's (err, res) once it comes. */
    private fun randomQuoteAnswer(): Pair<Any?, List<PojoQuotes>?> {
        // Read first so the server is up and the quote URL properties are set before the activity
        // is built.
        StandIns.server
        val activity = Robolectric.buildActivity(QuoteActivity::class.java).setup().get()
        var answer: Pair<Any?, List<PojoQuotes>?>? = null
        Model(activity).getRandomQuote { err, res -> answer = err to res }
        waitUntil { answer != null }
        // waitUntil fails the test after its timeout, so reaching this line means answer was set.
        return answer!!
    }

    @Test
    fun randomQuoteGetsQuotesListFromServer() {
        val (error, quotes) = randomQuoteAnswer()
        assertNull(error)
        // Expected quotes come from the same folder the server is started with, trimmed before
        // comparing.
        val englishQuotes = Gson().fromJson(File("src/main/assets/englishquotes.json").readText(), Array<Quote>::class.java)
            .map { PojoQuotes(it.quoteText.trim(), it.quoteAuthor.trim()) }
        assertTrue(quotes!!.isNotEmpty() && englishQuotes.containsAll(quotes))
    }

    /**
     * Retrofit keeps the base URL it was first built with (the stand-in's), so the stand-in is
     * stopped, its address answered with HTTP 500 and then left closed, and it is started again.
     */
    @Test
    fun httpErrorGivesPojoErrorAndFailedConnectionGivesText() {
        val standIn = StandIns.server
        val port = RetroApiClient.client.baseUrl().port()
        // The replacement server below must bind the very port the client calls, or the swap would
        // test nothing.
        assertEquals(standIn.port, port)
        standIn.stop()
        try {
            val failingServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            failingServer.createContext("/") { exchange ->
                val body = "{\"message\":\"server error\"}".toByteArray()
                exchange.sendResponseHeaders(500, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            failingServer.start()
            // The finally stops the 500 server at once, even if waiting fails, so the next call
            // finds the port closed.
            val (httpError, noQuotes) = try { randomQuoteAnswer() } finally { failingServer.stop(0) }
            assertTrue(httpError is PojoError)
            assertNull(noQuotes)

            val (failure, noQuotesEither) = randomQuoteAnswer()
            assertTrue(failure is String && "ConnectException" in failure)
            assertNull(noQuotesEither)
        } finally {
            // A new server on the same port and assets, since the client keeps that port;
            // StandIns.server still refers to the stopped one.
            StandInServer.start(port, File("src/main/assets"))
        }
    }
}
