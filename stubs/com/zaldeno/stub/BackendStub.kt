/*
 * Stand-in for the app's backend server (the manifest's com.zaldeno.core.API_BASE_URL,
 * http://localhost:18080), which can't be had here. It does the server's work from the requests:
 * registers users and hands out bearer tokens, answers entitlement (never entitled unless a test
 * sets `entitled`), stores app events, integrity tokens and subscription POSTs, serves the offline
 * web build as a zip made from `buildFiles` with the version headers, and serves the privacy page.
 * Every route is one line of `routes`.
 * Run: see README ("Stand-ins"); tests call start(0)/stop().
 */
package com.zaldeno.stub

import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class BackendStub {

    class User(val id: String, val token: String, val uuid: String, val packageName: String, val form: Map<String, String>)

    class Reply(val code: Int, val body: ByteArray = ByteArray(0), val type: String = "application/json",
                val headers: Map<String, String> = emptyMap()) {
        constructor(code: Int, json: JsonObject) : this(code, json.toString().toByteArray())
    }

    /** One request: `user` is the owner of the bearer token, `match` the route's path groups. */
    class Call(val method: String, val path: String, val query: Map<String, String>, val body: ByteArray,
               val user: User?, val match: MatchResult) {
        fun json(): JsonObject? = try { JsonParser.parseString(String(body)).asJsonObject } catch (e: Exception) { null }
        fun form(): Map<String, String> = parseQuery(String(body))
    }

    private class Route(val method: String, val path: Regex, val needsUser: Boolean, val handle: (Call) -> Reply)

    /** Users by bearer token. */
    val users = ConcurrentHashMap<String, User>()
    /** Stored app events (POST /api/events), each with the id of the user who sent it as "user_id". */
    val events = CopyOnWriteArrayList<JsonObject>()
    /** Integrity tokens by user id. */
    val integrityTokens = ConcurrentHashMap<String, String>()
    val subscriptionPosts = CopyOnWriteArrayList<JsonObject>()
    /** Entitlement: the stand-in grants none; only test code sets it. */
    @Volatile var entitled = false
    @Volatile var validUntil: String? = null
    /** The offline web build (relative path to content) served as a zip; empty means no build. */
    val buildFiles = ConcurrentHashMap<String, ByteArray>()
    @Volatile var buildVersion = "1"
    private val failures = ConcurrentHashMap<String, Int>()

    private val routes = listOf(
        Route("POST", Regex("/api/users"), false, ::register),
        Route("GET", Regex("/api/is_entitled/([^/]+)"), true, ::isEntitled),
        Route("POST", Regex("/api/events"), true, ::storeEvents),
        Route("POST", Regex("/api/user/integrity"), true, ::storeIntegrityToken),
        Route("POST", Regex("/api/subscriptions"), true, ::storeSubscription),
        Route("POST", Regex("/api/build/update"), true, ::buildUpdate),
        Route("GET", Regex("/api/build/latest/(.+)\\.zip"), false, ::buildLatest),
        Route("GET", Regex("/api/privacy"), false, ::privacyPage),
        // Bridge jobs: inbox, nickname, feedback, game sessions and scores, account deletion
        Route("GET", Regex("/api/messages"), true, ::listMessages),
        Route("POST", Regex("/api/messages/(\\d+)/read"), true, ::markMessageRead),
        Route("PUT", Regex("/api/user/nickname"), true, ::updateNickname),
        Route("POST", Regex("/api/feedback"), true, ::storeFeedback),
        Route("POST", Regex("/api/games/sessions"), true, ::startGameSession),
        Route("POST", Regex("/api/games/sessions/stop"), true, ::stopGameSession),
        Route("DELETE", Regex("/user/([^/]+)"), true, ::deleteUser),
    )

    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    val port: Int get() = server?.address?.port ?: -1
    val baseUrl: String get() = "http://localhost:$port"

    fun start(port: Int = 18080): BackendStub {
        val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
        executor = Executors.newCachedThreadPool().also { http.executor = it }
        http.createContext("/") { exchange -> try { dispatch(exchange) } finally { exchange.close() } }
        http.start()
        server = http
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
    }

    /** The next request to `path` gets `code` instead of its answer (a server fault, once). */
    fun failNext(path: String, code: Int) { failures[path] = code }

    private fun dispatch(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val reply = try {
            val body = exchange.requestBody.readBytes()
            failures.remove(path)?.let { Reply(it, error("injected failure")) } ?: run {
                val route = routes.firstOrNull { it.method == exchange.requestMethod && it.path.matches(path) }
                    ?: return@run Reply(404, error("no route"))
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
                val user = token?.let { users[it] }
                if (route.needsUser && user == null) return@run Reply(401, error("not registered"))
                route.handle(Call(exchange.requestMethod, path, parseQuery(exchange.requestURI.rawQuery),
                    body, user, route.path.matchEntire(path)!!))
            }
        } catch (e: Exception) {
            Reply(500, error(e.toString()))
        }
        reply.headers.forEach { (k, v) -> exchange.responseHeaders.add(k, v) }
        exchange.responseHeaders.add("Content-Type", reply.type)
        if (reply.code == 204) {
            exchange.sendResponseHeaders(204, -1)
        } else {
            exchange.sendResponseHeaders(reply.code, reply.body.size.toLong().takeIf { it > 0 } ?: -1)
            if (reply.body.isNotEmpty()) exchange.responseBody.write(reply.body)
        }
    }

    private fun register(call: Call): Reply {
        val form = call.form()
        val uuid = form["uuid"].orEmpty()
        val pkg = form["package_name"].orEmpty()
        if (uuid.isEmpty() || pkg.isEmpty()) return Reply(422, error("uuid and package_name are required"))
        val user = users.values.firstOrNull { it.uuid == uuid && it.packageName == pkg }
            ?: User(UUID.randomUUID().toString(), UUID.randomUUID().toString(), uuid, pkg, form).also { users[it.token] = it }
        val country = form["country"].orEmpty().uppercase()
        val reply = ok().apply {
            addProperty("bearer_token", user.token)
            addProperty("user_id", user.id)
            addProperty("billing_mode", if (form["native_billing"] == "1") "native" else "fenteno")
            addProperty("nickname", nicknames[user.id].orEmpty())
            addProperty("country", country)
            addProperty("is_eu", country in EU)
            addProperty("arpu", call.query["arpu"]?.toDoubleOrNull() ?: 1.0)
            addProperty("build_package_enabled", buildFiles.isNotEmpty())
            add("build_latest_url", JsonNull.INSTANCE)
            addProperty("integrity_required", !integrityTokens.containsKey(user.id))
        }
        if (call.query["entitlement"] == pkg) entitlement(reply)
        return Reply(200, reply)
    }

    private fun isEntitled(call: Call): Reply =
        if (call.match.groupValues[1] != call.user!!.packageName) Reply(404, error("unknown package"))
        else Reply(200, entitlement(ok()))

    private fun entitlement(reply: JsonObject) = reply.apply {
        addProperty("entitled", entitled)
        validUntil?.let { addProperty("valid_until", it) } ?: add("valid_until", JsonNull.INSTANCE)
    }

    private fun storeEvents(call: Call): Reply {
        val batch = call.json()?.get("events") as? JsonArray ?: return Reply(422, error("events missing"))
        val objects = batch.map { it as? JsonObject ?: return Reply(422, error("event is not an object")) }
        if (objects.any { !it.has("id") || !it.has("name") }) return Reply(422, error("event without id or name"))
        val known = events.map { it["id"].asString }.toSet()
        objects.filter { it["id"].asString !in known }.forEach { events.add(it.deepCopy().apply { addProperty("user_id", call.user!!.id) }) }
        return Reply(200, ok().apply { addProperty("received", objects.size) })
    }

    private fun storeIntegrityToken(call: Call): Reply {
        val token = call.json()?.get("integrity_token")?.takeIf { it.isJsonPrimitive }?.asString
        if (token.isNullOrEmpty()) return Reply(422, error("integrity_token missing"))
        integrityTokens[call.user!!.id] = token
        return Reply(200, ok())
    }

    private fun storeSubscription(call: Call): Reply {
        val post = call.json()
        if (post?.get("purchase_token")?.takeIf { it.isJsonPrimitive }?.asString.isNullOrEmpty()) return Reply(422, error("purchase_token missing"))
        subscriptionPosts.add(post!!.apply { addProperty("user_id", call.user!!.id) })
        return Reply(200, ok())
    }

    /** Answers the client's file manifest with a zip of the files it lacks and the list of files to delete. */
    private fun buildUpdate(call: Call): Reply {
        if (buildFiles.isEmpty()) return Reply(404, error("no build"))
        val manifest = call.json() ?: return Reply(422, error("manifest missing"))
        val have = (manifest["files"] as? JsonArray ?: JsonArray()).map { it.asJsonObject }
            .associate { it["path"].asString to it["md5"].asString }
        val changed = buildFiles.filter { (path, bytes) -> have[path] != md5(bytes) }
        val deleted = have.keys.filter { !buildFiles.containsKey(it) }
        val clientVersion = manifest["build_version"]?.takeIf { !it.isJsonNull }?.asString
        if (changed.isEmpty() && deleted.isEmpty() && clientVersion == buildVersion) return Reply(204)
        val deleteHeader = Base64.getEncoder().encodeToString(JsonArray().apply { deleted.forEach(::add) }.toString().toByteArray())
        return zipReply(changed, mapOf("X-Delete-Files" to deleteHeader))
    }

    private fun buildLatest(call: Call): Reply =
        if (buildFiles.isEmpty()) Reply(404, error("no build")) else zipReply(buildFiles, emptyMap())

    private fun zipReply(files: Map<String, ByteArray>, headers: Map<String, String>): Reply {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            files.forEach { (path, bytes) -> zip.putNextEntry(ZipEntry(path)); zip.write(bytes); zip.closeEntry() }
        }
        return Reply(200, out.toByteArray(), "application/zip", headers + ("X-Build-Version" to buildVersion))
    }

    private fun privacyPage(call: Call): Reply {
        val pkg = call.query["package_name"] ?: return Reply(422, error("package_name missing"))
        val html = "<html lang=\"${call.query["lang"] ?: "en"}\"><body><h1>Privacy policy</h1>" +
            "<p>How $pkg uses your data: the device details it registers with, its app events and purchases.</p></body></html>"
        return Reply(200, html.toByteArray(), "text/html; charset=utf-8")
    }

    // region Bridge jobs
    /** Inbox messages (id, read_at, created_at, title, message), each with its owner as "user_id". */
    val messages = CopyOnWriteArrayList<JsonObject>()
    val nicknames = ConcurrentHashMap<String, String>()
    /** Stored feedback (rating, message, app_version, user_id, id). */
    val feedback = CopyOnWriteArrayList<JsonObject>()
    /** Game sessions by uuid: game_name, user_id, and once stopped the decrypted score payload's fields. */
    val gameSessions = ConcurrentHashMap<String, JsonObject>()
    /** The shared setting com.zaldeno.core.SCORE_ENCRYPTION_KEY that the app encrypts scores with. */
    @Volatile var scoreEncryptionKey: String? = System.getenv("SCORE_ENCRYPTION_KEY")
    /** The score below which a session needs no integrity token; null sets none. */
    @Volatile var integrityThreshold: Int? = null
    val deletedAccounts = CopyOnWriteArrayList<String>()

    fun addMessage(userId: String, title: String, message: String): Int = synchronized(messages) {
        val id = messages.size + 1
        messages.add(JsonObject().apply {
            addProperty("id", id); add("read_at", JsonNull.INSTANCE); addProperty("created_at", java.time.Instant.now().toString())
            addProperty("title", title); addProperty("message", message); addProperty("user_id", userId)
        })
        id
    }

    private fun listMessages(call: Call): Reply {
        val mine = JsonArray()
        messages.filter { it["user_id"].asString == call.user!!.id }.forEach { m -> mine.add(m.deepCopy().apply { remove("user_id") }) }
        return Reply(200, JsonObject().apply {
            add("messages", mine)
            addProperty("unread_count", mine.count { it.asJsonObject["read_at"].isJsonNull })
        })
    }

    private fun markMessageRead(call: Call): Reply {
        val id = call.match.groupValues[1].toInt()
        val message = messages.firstOrNull { it["id"].asInt == id && it["user_id"].asString == call.user!!.id }
            ?: return Reply(404, error("no such message"))
        if (message["read_at"].isJsonNull) message.addProperty("read_at", java.time.Instant.now().toString())
        return Reply(200, ok())
    }

    private fun updateNickname(call: Call): Reply {
        val nickname = call.json()?.get("nickname")?.takeIf { it.isJsonPrimitive }?.asString?.trim()
        if (nickname.isNullOrEmpty() || nickname.length > 30) return Reply(422, error("nickname must be 1 to 30 characters"))
        nicknames[call.user!!.id] = nickname
        return Reply(200, ok().apply { addProperty("updated", true) })
    }

    private fun storeFeedback(call: Call): Reply {
        val post = call.json() ?: return Reply(422, error("body missing"))
        val rating = post["rating"]?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isNumber }?.asDouble
        if (rating == null || rating != Math.floor(rating) || rating < 1 || rating > 5) return Reply(422, error("rating must be 1 to 5"))
        if ((post["message"]?.takeIf { it.isJsonPrimitive }?.asString?.length ?: 0) > 2000) return Reply(422, error("message too long"))
        val id = synchronized(feedback) { (feedback.size + 1).also { feedback.add(post.apply { addProperty("id", it); addProperty("user_id", call.user!!.id) }) } }
        return Reply(201, JsonObject().apply { addProperty("id", id) })
    }

    private fun startGameSession(call: Call): Reply {
        val post = call.json()
        val game = post?.get("game_name")?.takeIf { it.isJsonPrimitive }?.asString
        val uuid = post?.get("game_uuid")?.takeIf { it.isJsonPrimitive }?.asString
        if (game.isNullOrBlank() || uuid.isNullOrBlank()) return Reply(422, error("game_name and game_uuid are required"))
        gameSessions.putIfAbsent(uuid, JsonObject().apply { addProperty("game_name", game); addProperty("user_id", call.user!!.id) })
        return Reply(201, JsonObject().apply {
            addProperty("game_uuid", uuid)
            integrityThreshold?.let { addProperty("threshold", it) } ?: add("threshold", JsonNull.INSTANCE)
        })
    }

    /** The end of a session: {payload: hex of IV + AES-256-CBC(JSON)} with the key SHA-256(scoreEncryptionKey). */
    private fun stopGameSession(call: Call): Reply {
        val hex = call.json()?.get("payload")?.takeIf { it.isJsonPrimitive }?.asString ?: return Reply(422, error("payload missing"))
        val key = scoreEncryptionKey ?: return Reply(500, error("no score key set"))
        val score = try {
            val bytes = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
            val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, javax.crypto.spec.SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), "AES"),
                javax.crypto.spec.IvParameterSpec(bytes.copyOfRange(0, 16)))
            JsonParser.parseString(String(cipher.doFinal(bytes.copyOfRange(16, bytes.size)))).asJsonObject
        } catch (e: Exception) {
            return Reply(422, error("payload can't be read"))
        }
        val session = gameSessions[score["game_uuid"]?.asString ?: ""]
        if (session == null || session["user_id"].asString != call.user!!.id) return Reply(404, error("unknown game session"))
        score.entrySet().forEach { (k, v) -> session.add(k, v) }
        return Reply(200, ok())
    }

    private fun deleteUser(call: Call): Reply {
        val uid = call.match.groupValues[1]
        if (uid == "null") return Reply(422, error("no user id"))
        users.remove(call.user!!.token)
        deletedAccounts.add(uid)
        return Reply(200, ok())
    }
    // endregion

    private fun ok() = JsonObject().apply { addProperty("status", "ok") }
    private fun error(message: String) = JsonObject().apply { addProperty("status", "error"); addProperty("message", message) }

    companion object {
        private val EU = setOf("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE")

        fun md5(bytes: ByteArray): String = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        fun parseQuery(raw: String?): Map<String, String> =
            raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val (k, v) = (it.split('=', limit = 2) + "").take(2)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
    }
}

/** `main [port] [build directory]`: serves until stopped; the directory's files are the offline build. */
fun main(args: Array<String>) {
    val stub = BackendStub()
    args.getOrNull(1)?.let { dir ->
        File(dir).walkTopDown().filter { it.isFile }.forEach { stub.buildFiles[it.relativeTo(File(dir)).path] = it.readBytes() }
    }
    stub.start(args.getOrNull(0)?.toInt() ?: 18080)
    println("Backend stand-in on ${stub.baseUrl}")
}
