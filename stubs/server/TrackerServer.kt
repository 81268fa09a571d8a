// Stand-in for the game's own tracker and launch-id server, which can't be had here: an HTTP server
// on 127.0.0.1 that keeps and prints every form posted to it, and answers any other request with a
// launch id, the number of forms it has received so far.
package server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class TrackerServer(port: Int) {
    data class Form(val path: String, val fields: List<Pair<String, String>>) {
        operator fun get(name: String) = fields.firstOrNull { it.first == name }?.second
    }

    val forms = CopyOnWriteArrayList<Form>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        server.createContext("/") { exchange ->
            val answer = if (exchange.requestMethod == "POST") {
                val body = exchange.requestBody.readBytes().decodeToString()
                val fields = body.split('&').filter { it.isNotEmpty() }.map {
                    val (name, value) = (it.split('=', limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
                    name to value
                }
                forms += Form(exchange.requestURI.path, fields).also { println("tracker <- $it") }
                "{}"
            } else {
                "{\"launchId\":${forms.size}}"
            }
            val bytes = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)
}
