// Stand-in for the crop recognition server, which can't be had here; recognising a crop in a
// photo is beyond a stand-in. It answers the app's reachability check (any GET) with 200, and the
// multipart POST at ApiService's path with the response JSON file it was started with, once it
// has checked that the "file" part holds a decodable image (400 otherwise; 500 while that file
// can't be read).
package recognitionserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

class RecognitionServerStub(private val responseFile: File) {

    companion object {
        const val RECOGNITION_PATH = "/api/coze/argi_recognition_shennong_ymt"
    }

    private var server: HttpServer? = null

    /** Starts on 127.0.0.1 (a free port unless one is given) and returns the base URL. */
    fun start(port: Int = 0): String {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext("/") { exchange -> exchange.use { answer(it) } }
        httpServer.start()
        server = httpServer
        return "http://127.0.0.1:${httpServer.address.port}"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun answer(exchange: HttpExchange) {
        val (status, body) = when {
            exchange.requestMethod == "GET" -> 200 to "ok".toByteArray()
            exchange.requestMethod == "POST" && exchange.requestURI.path == RECOGNITION_PATH -> recognise(exchange)
            else -> 404 to "not found".toByteArray()
        }
        val json = status == 200 && exchange.requestMethod == "POST"
        exchange.responseHeaders.add("Content-Type", if (json) "application/json; charset=utf-8" else "text/plain; charset=utf-8")
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun recognise(exchange: HttpExchange): Pair<Int, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
            .substringAfter("boundary=", "").trim('"')
        val image = if (boundary.isEmpty()) null else filePart(exchange.requestBody.readBytes(), boundary)
        if (image == null || ImageIO.read(ByteArrayInputStream(image)) == null) {
            return 400 to "the file part holds no decodable image".toByteArray()
        }
        if (!responseFile.canRead()) {
            return 500 to "no recognition data".toByteArray()
        }
        return 200 to responseFile.readBytes()
    }

    /** The body of the multipart part named "file", or null when there is none. */
    private fun filePart(body: ByteArray, boundary: String): ByteArray? {
        // ISO-8859-1 maps each byte to one char, so the image bytes survive the round trip.
        val text = String(body, Charsets.ISO_8859_1)
        for (part in text.split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0 || !Regex("""[;\s]name="file"""").containsMatchIn(part.substring(0, headerEnd))) continue
            return part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return null
    }
}
