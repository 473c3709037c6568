// Stand-in for the two servers the app can't reach here: the random photo behind each quote
// (https://source.unsplash.com/600x900, loaded by ImageHandler) and the quotes API
// (https://api.quotable.io/ + Source's "quoteslist", called through RetroApiClient).
// Own code: one small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver. The app
// is pointed at it with -Dquote.image.url=<url>600x900 and -Dquotes.api.url=<url>.
package stubs.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.GradientPaint
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random

/**
 * Answers GET /600x900 with a new 600x900 JPEG in random colours, and GET /quoteslist with
 * `{"details":[{"quote":..,"author":..},..]}`: quotes picked at random from the app's
 * englishquotes.json. Anything else is a 404.
 */
class StandInServer private constructor(
    private val server: HttpServer,
    private val executor: ExecutorService,
    private val quotes: List<ServedQuote>
) {

    val port: Int
        get() = server.address.port

    /**
     * The base, ending in "/": the quotes API's base URL as it is.
     */
    val url: String
        get() = "http://127.0.0.1:$port/"

    val imageUrl: String
        get() = url + IMAGE_PATH.removePrefix("/")

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            when {
                exchange.requestURI.path == IMAGE_PATH ->
                    reply(exchange, 200, "image/jpeg", randomJpeg())
                exchange.requestURI.path == QUOTES_PATH ->
                    reply(exchange, 200, "application/json; charset=utf-8", quotesJson().toByteArray())
                else ->
                    reply(exchange, 404, "text/plain; charset=utf-8", "not found\n".toByteArray())
            }
        } catch (e: Exception) {
            // Bodies are made before any header goes out, so a failure can still be answered.
            reply(exchange, 500, "text/plain; charset=utf-8", "$e\n".toByteArray())
        } finally {
            exchange.close()
        }
    }

    private fun reply(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.responseHeaders.add("Cache-Control", "no-store")
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun quotesJson(): String {
        val picked = quotes.shuffled().take(QUOTES_PER_LIST)
        return Gson().toJson(ServedList(picked))
    }

    /**
     * A gradient between two random colours in a random direction, with random translucent
     * blocks over it.
     */
    private fun randomJpeg(): ByteArray {
        val image = BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        try {
            // From near one corner to near the opposite one, so the blend spans the picture.
            var x1 = Random.nextInt(WIDTH / 4).toFloat()
            var x2 = WIDTH - Random.nextInt(WIDTH / 4).toFloat()
            if (Random.nextBoolean()) x1 = x2.also { x2 = x1 }
            val y1 = Random.nextInt(HEIGHT / 4).toFloat()
            val y2 = HEIGHT - Random.nextInt(HEIGHT / 4).toFloat()
            g.paint = GradientPaint(x1, y1, randomColor(255), x2, y2, randomColor(255))
            g.fillRect(0, 0, WIDTH, HEIGHT)
            repeat(Random.nextInt(4, 12)) {
                g.paint = randomColor(Random.nextInt(60, 200))
                val w = Random.nextInt(40, WIDTH / 2)
                val h = Random.nextInt(40, HEIGHT / 2)
                g.fillRect(Random.nextInt(-w / 2, WIDTH - w / 2), Random.nextInt(-h / 2, HEIGHT - h / 2), w, h)
            }
        } finally {
            g.dispose()
        }
        val out = ByteArrayOutputStream()
        check(ImageIO.write(image, "jpg", out)) { "no JPEG writer" }
        return out.toByteArray()
    }

    private fun randomColor(alpha: Int) = Color(Random.nextInt(256), Random.nextInt(256), Random.nextInt(256), alpha)

    /**
     * One entry of the app's assets/englishquotes.json.
     */
    private class AssetQuote(val quoteText: String?, val quoteAuthor: String?)

    /**
     * One entry as ListQuotes reads it: PojoQuotes' quote and author.
     */
    private class ServedQuote(val quote: String, val author: String)

    private class ServedList(val details: List<ServedQuote>)

    companion object {
        const val IMAGE_PATH = "/600x900"
        const val QUOTES_PATH = "/quoteslist"
        private const val WIDTH = 600
        private const val HEIGHT = 900
        private const val QUOTES_PER_LIST = 10

        /**
         * Listens on 127.0.0.1:[port] (0 takes any free port) and serves quotes from
         * [assetsDir]/englishquotes.json, read once here.
         */
        @JvmStatic
        fun start(port: Int, assetsDir: File): StandInServer {
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true")
            }
            val quotes = readQuotes(File(assetsDir, "englishquotes.json"))
            val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
            val executor = Executors.newFixedThreadPool(4) { r ->
                Thread(r, "stand-in-server").apply { isDaemon = true }
            }
            val standIn = StandInServer(server, executor, quotes)
            server.createContext("/") { standIn.handle(it) }
            server.executor = executor
            server.start()
            return standIn
        }

        private fun readQuotes(file: File): List<ServedQuote> {
            if (!file.isFile) throw FileNotFoundException("quotes data not found: $file")
            val entries = file.bufferedReader().use { Gson().fromJson(it, Array<AssetQuote>::class.java) }
                ?: emptyArray()
            return entries
                .filter { !it.quoteText.isNullOrBlank() }
                .map { ServedQuote(it.quoteText!!.trim(), it.quoteAuthor?.trim().orEmpty()) }
        }
    }
}

/**
 * Runs the server alone: `[port] [assets dir]`, by default any free port and src/main/assets.
 * It serves until the process is stopped.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 0
    val assetsDir = File(args.getOrNull(1) ?: "src/main/assets")
    val server = StandInServer.start(port, assetsDir)
    println("stand-in server at ${server.url}")
    println("-Dquote.image.url=${server.imageUrl} -Dquotes.api.url=${server.url}")
}
