/*
 * Robolectric unit tests for the rules that network and storage calls rest on. They check how
 * ApiConfig joins a base URL with a path, that DzPrefs values are read back from storage once its
 * in-memory cache is dropped, and how PersistentCookieStorage filters, persists and expires
 * cookies. The last test serves fixed answers from a JDK HttpServer on a free loopback port and
 * checks which ApiError each one becomes. It also counts unauthorizedEvents with a collector that
 * is subscribed before the first request.
 */
package com.velsara.app.core

import com.sun.net.httpserver.HttpServer
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.network.PersistentCookieStorage
import com.velsara.app.core.network.messageOf
import io.ktor.http.Cookie
import io.ktor.http.Url
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/** The rules under every job: the server address, the stored prefs and cookies, and how answers become errors. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun apiConfigDropsTrailingSlashesFallsBackWhenBlankAndKeepsAbsoluteUrls() {
        // The base ends in two slashes, yet the expected URL has exactly one between port and
        // path, so all trailing slashes are dropped before joining.
        ApiConfig.setCustomBaseUrl("http://127.0.0.1:8080//")
        assertEquals("http://127.0.0.1:8080/api/x", ApiConfig.resolveUrl("api/x"))
        // An argument that already has a scheme is returned unchanged rather than joined to the
        // base.
        assertEquals("https://cdn.example/a.png", ApiConfig.resolveUrl("https://cdn.example/a.png"))
        // A whitespace-only URL counts as none, so baseUrl falls back to DEFAULT_BASE_URL; this
        // also undoes the custom base set above.
        ApiConfig.setCustomBaseUrl("   ")
        assertEquals(ApiConfig.DEFAULT_BASE_URL, ApiConfig.baseUrl)
    }

    @Test
    fun prefsSurviveANewProcessAndKeepValuesWithEquals() = runBlocking {
        // The value holds '?' and '=', so this checks it is stored and read back whole rather than
        // split at an '='.
        DzPrefs.set("server_url", "http://127.0.0.1:1/?a=b")
        // Nulling the private cache field by reflection forces the next get to read storage, as a
        // new process would; the field name must match DzPrefs or this throws
        // NoSuchFieldException.
        DzPrefs::class.java.getDeclaredField("cache").apply { isAccessible = true }.set(DzPrefs, null)
        assertEquals("http://127.0.0.1:1/?a=b", DzPrefs.get("server_url"))
    }

    @Test
    fun cookiesAreScopedToTheirHostPersistedAndDeletedByAnEmptyValue() = runBlocking {
        val url = Url("http://127.0.0.1:9/api/admin/auth/me")
        val first = PersistentCookieStorage()
        first.addCookie(url, Cookie("session", "abc", path = "/"))
        first.addCookie(url, Cookie("foreign", "x", domain = "other.example"))
        // The request URL is plain http, and this secure cookie does not come back for it.
        first.addCookie(url, Cookie("secure", "y", secure = true))
        // A fresh instance only sees what the first one persisted, so the check below tests
        // storage, not memory.
        val reopened = PersistentCookieStorage()
        assertEquals(listOf("session"), reopened.get(url).map { it.name })
        assertTrue(reopened.get(Url("http://localhost/")).isEmpty())
        // Same name with an empty value removes the stored cookie; a new instance confirms nothing
        // is left.
        reopened.addCookie(url, Cookie("session", ""))
        assertTrue(PersistentCookieStorage().get(url).isEmpty())
        // Max-Age counts from now and wins over a missing Expires; zero deletes at once.
        reopened.addCookie(url, Cookie("session", "def", maxAge = 60))
        // maxAge 60 gives an expires timestamp about 60 000 ms after now, so it lies after the
        // current time.
        assertTrue(reopened.get(url).single().expires!!.timestamp > System.currentTimeMillis())
        reopened.addCookie(url, Cookie("session", "def", maxAge = 0))
        assertTrue(PersistentCookieStorage().get(url).isEmpty())
    }

    @Test
    fun answersBecomeTheRightErrors() = runBlocking {
        val bodies = mapOf(
            "/not-set" to Triple(401, "application/json", """{"code":"PASSWORD_NOT_SET","message":"set one"}"""),
            "/denied" to Triple(401, "application/json", """{"code":"INVALID_CREDENTIALS"}"""),
            "/gone" to Triple(404, "application/json", """{"message":"no such class"}"""),
            "/invalid" to Triple(400, "application/json", """{"errors":{"Name":["a","b"],"Age":["c"]}}"""),
            "/login-page" to Triple(200, "text/html", """<form action="/Identity/Account/Login"></form>"""),
        )
        // Port 0 lets the system pick a free port, read back below through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val (status, type, body) = bodies.getValue(exchange.requestURI.path)
            exchange.responseHeaders.add("Content-Type", type)
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        val base = "http://127.0.0.1:${server.address.port}"
        val api = ApiClient(PersistentCookieStorage())
        var unauthorized = 0
        val watcher = launch(start = CoroutineStart.UNDISPATCHED) { api.unauthorizedEvents.collect { unauthorized++ } }
        suspend fun failureOf(path: String): Throwable =
            try { api.get<JsonObject>("$base$path"); throw AssertionError("$path gave no error") } catch (e: ApiError) { e }
        try {
            assertEquals(ApiError.PasswordNotSet("set one"), failureOf("/not-set"))
            // Gives the collector time to receive any event; a 401 carrying PASSWORD_NOT_SET must
            // not count as unauthorized.
            delay(100)
            assertEquals(0, unauthorized)
            assertEquals(ApiError.Unauthorized, failureOf("/denied"))
            assertEquals(ApiError.NotFound("no such class"), failureOf("/gone"))
            // Every field message is joined with "; " in body order: Name's a and b, then Age's c.
            assertEquals(ApiError.Server("a; b; c"), failureOf("/invalid"))
            // A 200 answer whose HTML holds a login form still becomes Unauthorized.
            assertEquals(ApiError.Unauthorized, failureOf("/login-page"))
            assertNull(api.messageOf("""{"message":null}"""))
            delay(100)
            // Exactly two events, from /denied and /login-page; /not-set, /gone and /invalid add
            // none.
            assertEquals(2, unauthorized)
        } finally {
            // runBlocking waits for its children, so the endless collector must be cancelled for
            // the test to end.
            watcher.cancel()
            server.stop(0)
        }
    }
}
