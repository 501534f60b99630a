// Stand-in for the app's servers (news API, community API and passport), which can't be had
// here: one small HTTP server on this machine that answers each request from its input over the
// data it holds, seeded from the JSON files in stubs/data. Every area of the app adds its
// endpoints as a Routes object, listed in `routes` below.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/**
 * One request as the handlers see it: its path, its JSON body (if any), its query and form fields.
 */
class Request(val path: String, val method: String, val contentType: String, val body: ByteArray, val query: Map<String, String>) {
    val json: JsonObject? by lazy {
        if (!contentType.contains("json")) null
        else try { JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject } catch (e: Exception) { null }
    }

    /** The signed "data" object of a JSON envelope, or an empty object. */
    val data: JsonObject get() = json?.getAsJsonObject("data") ?: JsonObject()

    /** The session the envelope carries, or "". */
    val session: String get() = json?.get("session")?.asString ?: ""

    fun int(key: String, default: Int = 0): Int = data.get(key)?.asString?.toIntOrNull() ?: default

    fun string(key: String): String = data.get(key)?.asString ?: ""
}

interface Routes {
    fun register(server: NewsServer)
}

class NewsServer(private val dataDir: File = File("stubs/data")) {

    private val routes: List<Routes> = listOf(
        StartRoutes, FeedRoutes, ContentRoutes, AudioRoutes, PassportRoutes, MeRoutes, CommunityRoutes, PushRoutes
    )

    private val handlers = HashMap<String, (Request) -> Any?>()
    private var http: HttpServer? = null
    val gson = Gson()

    /** Every request received, oldest first, for a run or a test to look at. */
    val requests = CopyOnWriteArrayList<Request>()

    /** The seed data, one JSON object per file of stubs/data, by file name without ".json". */
    lateinit var seed: Map<String, JsonObject>
        private set

    /** What the areas keep between requests (likes, favourites, comments ...); reset clears it. */
    val state = HashMap<String, Any>()

    val port: Int get() = http!!.address.port

    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun on(path: String, handler: (Request) -> Any?) {
        handlers[path.trimStart('/')] = handler
    }

    fun start(): NewsServer {
        reset()
        routes.forEach { it.register(this) }
        http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange -> answer(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    /** Back to the seed data, with no state kept and no request recorded. */
    fun reset() {
        seed = (dataDir.listFiles { f -> f.name.endsWith(".json") } ?: arrayOf())
            .associate { it.name.removeSuffix(".json") to JsonParser.parseString(it.readText()).asJsonObject }
        state.clear()
        requests.clear()
    }

    /** Points the app's API settings at this server. */
    fun pointAppHere(): NewsServer {
        System.setProperty("news.api.url", "$baseUrl/")
        System.setProperty("news.community.url", baseUrl)
        System.setProperty("passport.url", baseUrl)
        return this
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val query = (uri.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val request = Request(uri.path.trimStart('/'), exchange.requestMethod,
            exchange.requestHeaders.getFirst("Content-Type") ?: "", exchange.requestBody.readBytes(), query)
        requests.add(request)
        val handler = handlers[request.path] ?: handlers.entries.firstOrNull { it.key.endsWith("/*") && request.path.startsWith(it.key.removeSuffix("*")) }?.value
        val reply: Any? = try {
            when {
                handler == null -> null
                !signatureHolds(request) -> mapOf("status" to 0, "message" to "sign error")
                else -> handler(request)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mapOf("status" to 0, "message" to (e.message ?: "error"))
        }
        val bytes = if (reply is ByteArray) reply else here(when (reply) {
            null -> "not found"
            is String -> reply
            is JsonElement -> reply.toString()
            else -> gson.toJson(reply)
        }).toByteArray()
        val type = URLConnection.guessContentTypeFromName(request.path)
        exchange.responseHeaders.add("Content-Type", type ?: if (reply is ByteArray) "application/octet-stream" else "application/json; charset=utf-8")
        exchange.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The seed writes the addresses of this server's pictures, pages and media as "{server}/path". */
    private fun here(text: String): String = text.replace("{server}", baseUrl)

    /** A JSON request that carries a sign must carry the one made over its data and today's date. */
    private fun signatureHolds(request: Request): Boolean {
        val sign = request.json?.get("sign")?.asString ?: return true
        return sign == sign(request.data, today())
    }

    companion object {
        fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(Date())

        /** MD5 hex of the data's entries sorted by key as "key=value&", then "date=<date>". */
        fun sign(data: JsonObject, date: String): String {
            val text = data.keySet().sorted().joinToString("") { key ->
                val value = data.get(key)
                "$key=${if (value.isJsonPrimitive) value.asString else value.toString()}&"
            } + "date=$date"
            return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
        }

        /** The reply shape of the news API: status 1 for success, a message, and the data. */
        fun ok(data: Any? = null, message: String = "success"): Map<String, Any?> = mapOf("status" to 1, "message" to message, "data" to data)

        fun fail(message: String): Map<String, Any?> = mapOf("status" to 0, "message" to message)
    }
}
