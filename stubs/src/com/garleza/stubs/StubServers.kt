/*
 * Stand-in for the remote hosts the app names in its literals (core API, sign-in server, mini-apps
 * API). Not part of the app: tests start it. stubs/hosts points every host at 127.0.0.1 and
 * stubs/tls/stub.jks holds one key for all of them, which the test JVM also trusts (pom.xml).
 */
package com.garleza.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.util.Base64
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import org.junit.rules.ExternalResource

/**
 * One HTTPS server on 127.0.0.1:443 that hands each request to the handler registered for the
 * host its Host header names. [start] is idempotent; the server runs until [stop] or the JVM ends.
 */
object StubServers {
    const val CORE_API_HOST = "api.test.platform.example"
    const val KEY_PASSWORD = "changeit"
    private const val RUNNING = "com.garleza.stubs.running"

    private val handlers = ConcurrentHashMap<String, HttpHandler>()
    private var server: HttpsServer? = null

    /** The stubs/ folder; tests run from the project root, `-Dstubs.dir` points elsewhere. */
    val stubsDir: File get() = File(System.getProperty("stubs.dir", "stubs"))

    /** Serves requests for [host] with [handler]; a later registration for the same host wins. */
    fun register(host: String, handler: HttpHandler) {
        handlers[host.lowercase(Locale.ROOT)] = handler
    }

    /**
     * Idempotent. Each Robolectric sandbox loads its own copy of these classes; the copy that
     * starts last takes the port over, so the stand-ins a test reads are the ones it talks to.
     */
    @Synchronized
    fun start() {
        val running = System.getProperties()[RUNNING]
        if (server != null && running === server) return
        (running as? HttpServer)?.stop(0)
        // One line a stand-in: the host the app calls and the handler that plays it.
        handlers.putIfAbsent(CORE_API_HOST, CoreApiStub)
        handlers.putIfAbsent("auth.example-app.example", OidcStub(File(stubsDir, "data/oidc-users.json")))
        handlers.putIfAbsent("apps.test.platform.example", MiniAppsStub)
        val password = KEY_PASSWORD.toCharArray()
        val keys = KeyStore.getInstance("JKS")
        File(stubsDir, "tls/stub.jks").inputStream().use { keys.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance("SunX509").apply { init(keys, password) }.keyManagers
        val tls = SSLContext.getInstance("TLS", "SunJSSE").apply { init(keyManagers, null, null) }
        server = HttpsServer.create(InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 443), 0).apply {
            httpsConfigurator = HttpsConfigurator(tls)
            createContext("/") { exchange -> dispatch(exchange) }
            executor = Executors.newSingleThreadExecutor { Thread(it, "stub-servers").apply { isDaemon = true } }
            start()
        }
        System.getProperties()[RUNNING] = server
    }

    @Synchronized
    fun stop() {
        if (System.getProperties()[RUNNING] === server) System.getProperties().remove(RUNNING)
        server?.stop(0)
        server = null
    }

    private fun dispatch(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').lowercase(Locale.ROOT)
        try {
            val handler = handlers[host]
            if (handler == null) {
                StubCall(exchange).reply(421, stubError("misdirected_request", "No stand-in serves $host."))
            } else {
                handler.handle(exchange)
            }
        } catch (failure: Exception) {
            runCatching { StubCall(exchange).reply(500, stubError("stub_failure", failure.toString())) }
        } finally {
            exchange.close()
        }
    }
}

/** JUnit rule: starts the stand-ins and reseeds their state before each test. */
class StubServersRule : ExternalResource() {
    override fun before() {
        StubServers.start()
        CoreApiStub.reset()
        BiometricStandIn.reset()
        MiniAppsStub.reset()
    }
}

/** One request as the stand-ins read it: method, path, decoded query, headers, body, bearer token. */
class StubCall(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod.uppercase(Locale.ROOT)
    val path: String = exchange.requestURI.rawPath
    val query: Map<String, String> = decodeForm(exchange.requestURI.rawQuery)

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    /** The body as text; gzip bodies (the audit uploader sends them) are unpacked. */
    val bodyText: String by lazy {
        val raw = exchange.requestBody
        val stream = if (header("Content-Encoding").equals("gzip", ignoreCase = true)) GZIPInputStream(raw) else raw
        stream.use { String(it.readBytes(), StandardCharsets.UTF_8) }
    }
    val json: JsonElement? by lazy { bodyText.takeIf { it.isNotBlank() }?.let { runCatching { Json.parseToJsonElement(it) }.getOrNull() } }
    val form: Map<String, String> by lazy { decodeForm(bodyText) }
    val bearer: String? get() = header("Authorization")?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
        ?.substring(7)?.trim()?.takeIf { it.isNotEmpty() }

    fun reply(status: Int, body: JsonElement?, headers: Map<String, String> = emptyMap()) {
        val bytes = body?.toString()?.toByteArray(StandardCharsets.UTF_8) ?: ByteArray(0)
        if (body != null) exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        headers.forEach { (name, value) -> exchange.responseHeaders.set(name, value) }
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }

    private fun decodeForm(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore('=')
            val value = pair.substringAfter('=', "")
            URLDecoder.decode(name, StandardCharsets.UTF_8) to URLDecoder.decode(value, StandardCharsets.UTF_8)
        }
}

/** Unsigned JWTs, as the sign-in stand-in issues them and the other stand-ins read them. */
object StubJwt {
    private val encoder = Base64.getUrlEncoder().withoutPadding()

    fun unsigned(claims: JsonObject): String =
        encoder.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            encoder.encodeToString(claims.toString().toByteArray()) + "."

    /** The payload's claims, or null when [token] is not a JWT with a JSON object payload. */
    fun claims(token: String?): JsonObject? = runCatching {
        val parts = token.orEmpty().split('.')
        require(parts.size == 3)
        Json.parseToJsonElement(String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).jsonObject
    }.getOrNull()
}

/** The error body the app's error mapping reads: `error` code plus a `detail` sentence. */
fun stubError(code: String, detail: String): JsonObject = json("error" to code, "detail" to detail)

/** A JSON object of the fields whose value is not null; the app's views default absent fields. */
fun json(vararg fields: Pair<String, Any?>): JsonObject = JsonObject(
    fields.filter { it.second != null }.associate { (name, value) ->
        name to when (value) {
            is JsonElement -> value
            is Number -> JsonPrimitive(value)
            is Boolean -> JsonPrimitive(value)
            else -> JsonPrimitive(value.toString())
        }
    },
)
