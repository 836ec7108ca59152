/*
 * Stand-in for the web app server (the page the WebView loads; the real one can't be had here).
 * It serves the files of a folder (default: stubs/webapp) over HTTP on this machine, with their
 * content types, and answers 404 for a file that isn't there. The manifest's APP_URL points at it
 * (http://localhost:18081/). Start: see README.
 */
package com.zaldeno.stub

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class WebAppStub(private val root: File, port: Int = DEFAULT_PORT) {
    private val server: HttpServer = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.trimStart('/').ifEmpty { "index.html" }
            val file = File(root, path).canonicalFile
            val inside = file.path.startsWith(root.canonicalPath + File.separator)
            val body = if (inside && file.isFile) file.readBytes() else null
            exchange.responseHeaders.add("Content-Type", if (body == null) "text/plain" else contentType(file.name))
            val bytes = body ?: "Not found: /$path".toByteArray()
            exchange.sendResponseHeaders(if (body == null) 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start(): WebAppStub = apply { server.start() }
    fun stop() = server.stop(0)

    private fun contentType(name: String) = when (name.substringAfterLast('.', "")) {
        "html" -> "text/html; charset=utf-8"
        "js" -> "application/javascript"
        "css" -> "text/css"
        "json" -> "application/json"
        "png" -> "image/png"
        "mp3" -> "audio/mpeg"
        else -> "application/octet-stream"
    }

    companion object {
        const val DEFAULT_PORT = 18081

        @JvmStatic
        fun main(args: Array<String>) {
            val stub = WebAppStub(File(args.getOrElse(0) { "stubs/webapp" }), args.getOrNull(1)?.toInt() ?: DEFAULT_PORT).start()
            println("Web app stand-in on http://localhost:${stub.port}/")
        }
    }
}
