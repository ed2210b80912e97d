// Stand-in for the Atlas backend, which can't be had here: an HTTP server on loopback
// (okhttp's MockWebServer with this class as its dispatcher) that answers the calls AtlasAPI
// declares from the users, keys, reflections and uploads it holds.
package com.draronor.atlas

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.net.InetAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID

class AtlasStandIn : Dispatcher() {

    class User(
        val username: String,
        val password: String,
        val email: String,
        val learningType: String,
        var otp: Int? = null,
        val firstName: String = username.replaceFirstChar { it.uppercase() },
        val lastName: String = "Tester",
    ) {
        var id = 0
    }

    class Reflection(
        val owner: String,
        val name: String,
        val createdAt: Date,
        var prepState: String = "ready",
        val thumbnailUrl: String? = null,
    ) {
        var id = 0
        var trashed = false
    }

    private class Upload(val reflectionId: Int, val owner: String, val vmk: String, val videoId: Int)

    private class Key(val username: String, val full: Boolean)

    companion object {
        const val MOBILE_API_KEY = "MOBILE_API_KEY_PLACEHOLDER"
        const val TEST_MOBILE_KEY = "mobile_key"
        const val CLIENT_ID = "CLIENT_ID_PLACEHOLDER"
        const val CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER"
        const val PAGE_SIZE = 10
    }

    val server = MockWebServer().also { it.dispatcher = this }
    val users = LinkedHashMap<String, User>()
    val reflections = ArrayList<Reflection>()
    private val keys = HashMap<String, Key>()
    private val uploads = ArrayList<Upload>()
    private var lastId = 0
    private val gson = Gson()
    private val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** Starts serving on loopback and gives the base URL. */
    fun start(): String {
        server.start(InetAddress.getLoopbackAddress(), 0)
        return server.url("/").toString().trimEnd('/')
    }

    fun stop() = server.shutdown()

    @Synchronized
    fun addUser(user: User): User = user.also { it.id = ++lastId; users[it.username] = it }

    @Synchronized
    fun addReflection(reflection: Reflection): Reflection = reflection.also { it.id = ++lastId; reflections.add(it) }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val path = url.encodedPath
        val key = request.getHeader("Authorization")?.let { keys[it] }
        val user = key?.takeIf { it.full }?.let { users[it.username] }
        val route = "${request.method} $path"
        return when {
            route == "POST /v1/authorizations" -> authorize(json(request))
            route == "POST /v1/authorizations/mfa/verify" -> verifyMfa(key, json(request))
            route == "POST /api/v0/sessions" -> session(json(request))
            route == "POST /v0/mobile/login" -> mobileLogin(request, json(request))
            route == "POST /v1/reset-password" ->
                if (users.values.any { it.email == json(request).str("email") }) reply(JsonObject())
                else message(404, "atlas-not_found")
            user == null -> if (route.startsWith("POST /v1/mobile/secondary")) secondary() else message(401, "atlas-invalid_session")
            route == "GET /v1/users/me" -> reply(JsonObject().apply { addProperty("learning_type", user.learningType) })
            route == "GET /v1/users/me/reflections/all_direct" ->
                list(user, url.queryParameter("page")!!.toInt(), url.queryParameter("view")!!)
            request.method == "DELETE" && path.startsWith("/v1/reflections/") ->
                delete(user, path.substringAfterLast('/').toInt(), url.queryParameter("delete")!!)
            request.getHeader("x-atlas-mobile-api-key") != MOBILE_API_KEY -> message(401, "atlas-mobile_access_disabled")
            route == "POST /v1/mobile/reflections" -> create(user, form(request))
            request.method == "GET" && path.startsWith("/v1/mobile/reflections/") -> status(user, path.substringAfterLast('/').toInt())
            route == "POST /v1/mobile/primary" -> primary(user, json(request))
            route == "POST /v1/mobile/completed" -> completed(user, form(request))
            else -> message(404, "atlas-not_found")
        }
    }

    private fun authorize(body: JsonObject): MockResponse {
        val user = users[body.str("username")]?.takeIf { it.password == body.str("password") }
            ?: return message(401, "atlas-invalid_login")
        return authorization(user, full = user.otp == null)
    }

    private fun verifyMfa(key: Key?, body: JsonObject): MockResponse {
        val user = key?.takeIf { !it.full }?.let { users[it.username] } ?: return message(401, "atlas-invalid_session")
        if (body.get("otp")?.asInt != user.otp) return message(401, "atlas-invalid_login")
        return authorization(user, full = true)
    }

    private fun authorization(user: User, full: Boolean): MockResponse {
        val key = UUID.randomUUID().toString()
        keys[key] = Key(user.username, full)
        return reply(JsonObject().apply {
            addProperty("username", user.username)
            addProperty("key", key)
            addProperty("user_id", user.id)
            addProperty("organization_id", 1)
            addProperty("require_mfa", if (full) null else "totp")
        })
    }

    private fun session(body: JsonObject): MockResponse {
        if (body.str("token")?.let { keys[it] }?.full != true) {
            return MockResponse().setResponseCode(401).setBody("""{"error":"atlas-invalid_session"}""")
        }
        return reply(JsonObject().apply { addProperty("cookie", UUID.randomUUID().toString()) })
    }

    private fun mobileLogin(request: RecordedRequest, body: JsonObject): MockResponse {
        val mobileKey = request.getHeader("x-atlas-mobile-api-key")
        val allowed = mobileKey == MOBILE_API_KEY || mobileKey == TEST_MOBILE_KEY &&
            request.getHeader("x-atlas-client-id") == CLIENT_ID && request.getHeader("x-atlas-client-secret") == CLIENT_SECRET
        if (!allowed) return message(401, "atlas-mobile_access_disabled")
        val user = users[body.str("username")]?.takeIf { it.password == body.str("password") }
            ?: return message(401, "atlas-invalid_login")
        val key = UUID.randomUUID().toString()
        keys[key] = Key(user.username, true)
        val login = JsonObject().apply {
            add("user", JsonObject().apply {
                addProperty("id", user.id)
                addProperty("username", user.username)
                addProperty("first_name", user.firstName)
                addProperty("last_name", user.lastName)
            })
            add("authorization", JsonObject().apply { addProperty("key", key) })
            add("settings", JsonObject().apply {
                addProperty("dk_max_video_quality", "high")
                addProperty("lesson_codes", "enabled")
                addProperty("dk_anonymise", false)
            })
        }
        return reply(JsonObject().apply { add("login", login) })
    }

    private fun list(user: User, page: Int, view: String): MockResponse {
        val shown = reflections.filter { it.owner == user.username && it.trashed == (view == "trash") }
            .sortedByDescending { it.createdAt }
            .drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
        return MockResponse().setBody(gson.toJson(shown.map { reflectionJson(it) }))
    }

    private fun reflectionJson(r: Reflection) = JsonObject().apply {
        val owner = users[r.owner]!!
        addProperty("id", r.id)
        addProperty("name", r.name)
        addProperty("created_at", iso.format(r.createdAt))
        add("thumbnail_s3uri", r.thumbnailUrl?.let { JsonObject().apply { addProperty("url", it) } })
        addProperty("prep_state", r.prepState)
        add("user", JsonObject().apply {
            addProperty("first_name", owner.firstName)
            addProperty("last_name", owner.lastName)
        })
    }

    private fun delete(user: User, id: Int, type: String): MockResponse {
        val reflection = reflections.find { it.id == id && it.owner == user.username }
            ?: return message(404, "atlas-not_found")
        when (type) {
            "trashing" -> reflection.trashed = true
            "untrashing" -> reflection.trashed = false
            "discarding", "brutal" -> reflections.remove(reflection)
            else -> return message(400, "atlas-not_found")
        }
        return reply(JsonObject())
    }

    private fun create(user: User, fields: Map<String, String>): MockResponse {
        val reflection = addReflection(Reflection(user.username, fields["title"]!!, Date(), "waiting"))
        return reply(JsonObject().apply {
            add("reflection", JsonObject().apply {
                addProperty("id", reflection.id)
                addProperty("name", reflection.name)
            })
        })
    }

    private fun status(user: User, id: Int): MockResponse {
        val reflection = reflections.find { it.id == id && it.owner == user.username } ?: return message(404, "atlas-not_found")
        return reply(JsonObject().apply {
            add("reflection_status", JsonObject().apply { addProperty("status", reflection.prepState) })
        })
    }

    private fun primary(user: User, body: JsonObject): MockResponse {
        val id = body.get("id").asInt
        reflections.find { it.id == id && it.owner == user.username } ?: return message(404, "atlas-not_found")
        return issueUpload(id, user.username)
    }

    /** The secondary upload goes with the reflection of the latest primary one. */
    private fun secondary(): MockResponse {
        val last = uploads.lastOrNull() ?: return message(404, "atlas-not_found")
        return issueUpload(last.reflectionId, last.owner)
    }

    private fun issueUpload(reflectionId: Int, owner: String): MockResponse {
        val upload = Upload(reflectionId, owner, UUID.randomUUID().toString(), ++lastId)
        uploads.add(upload)
        val parameters = JsonObject().apply {
            addProperty("object_name_prefix", "reflections/$reflectionId/${upload.videoId}")
            addProperty("bucket", "atlas-uploads")
            addProperty("x-amz-security-token", UUID.randomUUID().toString())
            addProperty("access_key", "access-${upload.videoId}")
            addProperty("secret_access_key", UUID.randomUUID().toString())
            addProperty("endpoint", server.url("/s3").toString())
        }
        return reply(JsonObject().apply {
            add("upload", JsonObject().apply {
                add("parameters", parameters)
                addProperty("vmk", upload.vmk)
                addProperty("video_id", upload.videoId)
            })
        })
    }

    private fun completed(user: User, fields: Map<String, String>): MockResponse {
        val upload = uploads.find { it.vmk == fields["vmk"] && it.owner == user.username }
            ?: return message(404, "atlas-not_found")
        uploads.remove(upload)
        reflections.find { it.id == upload.reflectionId }?.prepState = "preparing"
        return reply(JsonObject().apply { addProperty("status", "completed") })
    }

    private fun json(request: RecordedRequest): JsonObject =
        gson.fromJson(request.body.clone().readUtf8().ifEmpty { "{}" }, JsonObject::class.java)

    private fun form(request: RecordedRequest): Map<String, String> =
        request.body.clone().readUtf8().split('&').filter { it.isNotEmpty() }.associate {
            val (name, value) = it.split('=', limit = 2)
            URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun JsonObject.str(name: String): String? = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun reply(body: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    private fun message(code: Int, message: String) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json")
            .setBody(JsonObject().apply { addProperty("message", message) }.toString())
}
