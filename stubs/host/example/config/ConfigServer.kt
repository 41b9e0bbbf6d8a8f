// Stand-in for the config server at https://config.example/ that the launch screen's loader
// (SpinDataLoader) and the image loader read, which cannot be had here: serves the files of a
// folder over plain HTTP on 127.0.0.1 at a free port and routes https://config.example/<path> to
// it. Any other https host fails like a device without network. Compiled with the tests only.
package example.config

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.UnknownHostException

object ConfigServer {
    const val HOST = "config.example"

    // The port lives in a system property: each Robolectric sandbox loads its own copy of this
    // class, but the JVM takes one URL handler factory, installed by the first copy.
    private const val PORT_KEY = "config.example.port"
    private const val ROUTED_KEY = "config.example.routed"

    private var server: HttpServer? = null

    /**
     * Serves the files of [folder] (a missing one gets 404), stopping any earlier server; returns
     * the port.
     */
    fun start(folder: File): Int {
        stop()
        route()
        val root = folder.canonicalFile
        val created = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        created.createContext("/") { exchange ->
            try {
                serve(root, exchange)
            } finally {
                exchange.close()
            }
        }
        created.start()
        server = created
        System.setProperty(PORT_KEY, created.address.port.toString())
        return created.address.port
    }

    /** Stops serving; config.example then fails like any other host. */
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty(PORT_KEY)
    }

    private fun serve(root: File, exchange: HttpExchange) {
        val file = File(root, exchange.requestURI.path).canonicalFile
        if (!file.isFile || !file.path.startsWith(root.path + File.separator)) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        val body = file.readBytes()
        val type = URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.write(body)
    }

    private fun route() {
        if (System.getProperty(ROUTED_KEY) != null) return
        // http and the other protocols keep the JDK's handlers.
        URL.setURLStreamHandlerFactory { protocol -> if (protocol == "https") HttpsRoute else null }
        System.setProperty(ROUTED_KEY, "true")
    }

    private object HttpsRoute : URLStreamHandler() {
        override fun openConnection(url: URL): URLConnection {
            val port = System.getProperty(PORT_KEY)
            if (port == null || !url.host.equals(HOST, ignoreCase = true)) return Offline(url)
            // This is plain HTTP, so the connection is an HttpURLConnection and not an
            // HttpsURLConnection, unlike a real https URL. A cast to the latter fails here.
            return URL("http", "127.0.0.1", port.toInt(), url.file).openConnection(Proxy.NO_PROXY)
        }

        // No DNS look-up when URLs are compared or hashed.
        override fun getHostAddress(url: URL): InetAddress? = null
    }

    /** A connection on a device without network: the host cannot be resolved. */
    private class Offline(url: URL) : HttpURLConnection(url) {
        override fun connect() {
            throw UnknownHostException(url.host)
        }

        override fun getInputStream(): InputStream {
            throw UnknownHostException(url.host)
        }

        override fun getOutputStream(): OutputStream {
            throw UnknownHostException(url.host)
        }

        override fun disconnect() {
        }

        override fun usingProxy(): Boolean = false
    }
}
