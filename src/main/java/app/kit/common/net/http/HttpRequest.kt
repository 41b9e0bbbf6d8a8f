package app.kit.common.net.http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One blocking HTTP request; run it off the main thread (SpinDataLoader calls it from its task).
 * The same timeout is used for connecting and for reading.
 */
class HttpRequest(private val url: String, private val method: String, private val timeoutMs: Int) {

    /**
     * Returns the response body as UTF-8 text. A status outside 2xx throws IOException, like a
     * network error, so the caller takes its failure path.
     */
    @Throws(IOException::class)
    fun execute(): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            // Reading the status connects and sends the request, so both timeouts apply from here.
            val status = connection.responseCode
            if (status !in 200..299) {
                throw IOException("HTTP $status for $url")
            }
            // Reads the whole body into memory; use closes the stream on success and on error.
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            // Runs on every path, including the non-2xx throw.
            connection.disconnect()
        }
    }
}
