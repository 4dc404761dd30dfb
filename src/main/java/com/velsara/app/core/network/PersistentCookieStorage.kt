/*
 * Ktor cookie storage that keeps cookies in an in-memory list and mirrors them to a private JSON
 * file, so they survive restarts. The file is read lazily on first use, and each addCookie
 * rewrites the whole file. Every public method takes the mutex and then calls ensureLoaded before
 * touching the list. get applies expiry, domain, path and secure checks on each request.
 */
package com.velsara.app.core.network

import com.velsara.app.core.files.DzFiles
import io.ktor.client.plugins.cookies.CookiesStorage
import io.ktor.http.Cookie
import io.ktor.http.Url
import io.ktor.http.isSecure
import io.ktor.util.date.GMTDate
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Cookie storage that persists cookies to disk, surviving app restarts.
 */
class PersistentCookieStorage : CookiesStorage {

    /**
     * Serializes all access to cookies and isLoaded; ensureLoaded and saveToDisk run only while it
     * is held.
     */
    private val mutex = Mutex()
    private val cookies = mutableListOf<Cookie>()
    private var isLoaded = false

    private val json = Json {
        // Extra fields in the file do not break decoding, and default-valued fields are still
        // written out.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    // ─── Load from disk ───

    private suspend fun ensureLoaded() {
        if (isLoaded) return
        // Set before the read so a failed or corrupt read is not retried; the store then starts
        // empty, and the next save overwrites the file.
        isLoaded = true

        try {
            val raw = DzFiles.readPrivateText(STORAGE_FILE)
            if (!raw.isNullOrBlank()) {
                val stored = json.decodeFromString<List<StoredCookie>>(raw)
                val now = Clock.System.now().toEpochMilliseconds()
                cookies.clear()
                // Cookies already expired at load time are dropped, while those with no stored
                // expiry are kept.
                stored.forEach { sc ->
                    if (sc.expiresEpochMs == null || sc.expiresEpochMs > now) {
                        cookies.add(
                            Cookie(
                                name = sc.name,
                                value = sc.value,
                                maxAge = sc.maxAge ?: 0,
                                expires = sc.expiresEpochMs?.let { GMTDate(it) },
                                domain = sc.domain,
                                path = sc.path,
                                secure = sc.secure,
                                httpOnly = sc.httpOnly
                            )
                        )
                    }
                }
            }
        } catch (_: Throwable) {
            // No saved cookies or corrupt file — start fresh
        }
    }

    // ─── Save to disk ───

    private suspend fun saveToDisk() {
        try {
            val now = Clock.System.now().toEpochMilliseconds()
            // Expired cookies are skipped, so the file never keeps them; the expiry is stored as
            // GMTDate milliseconds.
            val toSave = cookies.mapNotNull { cookie ->
                val expiryEpoch = cookie.expires?.timestamp
                if (expiryEpoch != null && expiryEpoch <= now) null
                else StoredCookie(
                    name = cookie.name,
                    value = cookie.value,
                    domain = cookie.domain,
                    path = cookie.path,
                    expiresEpochMs = expiryEpoch,
                    maxAge = cookie.maxAge,
                    secure = cookie.secure,
                    httpOnly = cookie.httpOnly
                )
            }

            // An empty list writes an empty string, which ensureLoaded treats as "no cookies"
            // through isNullOrBlank.
            if (toSave.isEmpty()) {
                DzFiles.writePrivateText(STORAGE_FILE, "")
            } else {
                DzFiles.writePrivateText(STORAGE_FILE, json.encodeToString(toSave))
            }
        } catch (_: Throwable) {
            // Silently ignore persistence errors — in-memory cookies still work
        }
    }

    // ─── CookiesStorage implementation ───

    override suspend fun get(requestUrl: Url): List<Cookie> = mutex.withLock {
        ensureLoaded()
        val now = Clock.System.now().toEpochMilliseconds()
        // Example: a cookie with path "/api" is sent for "/api/v1" and also for "/apiary", because
        // the path check is a plain prefix test.
        cookies.filter { cookie ->
            val expiresOk = cookie.expires == null || cookie.expires!!.timestamp > now
            // A cookie with no domain matches any host.
            val domainOk = cookie.domain?.let { domainMatches(requestUrl.host, it) } ?: true
            val pathOk = cookie.path == null || requestUrl.encodedPath.startsWith(cookie.path ?: "/")
            // Secure cookies go only to secure protocols, such as https.
            val secureOk = !cookie.secure || requestUrl.protocol.isSecure()
            expiresOk && domainOk && pathOk && secureOk
        }
    }

    private fun domainMatches(host: String, domain: String): Boolean {
        val h = host.lowercase()
        val d = domain.removePrefix(".").lowercase()
        return d.isNotEmpty() && (h == d || h.endsWith(".$d"))
    }

    override suspend fun addCookie(requestUrl: Url, cookie: Cookie) {
        mutex.withLock {
            ensureLoaded()
            val now = Clock.System.now().toEpochMilliseconds()

            // Ignore cookies whose domain does not cover the request host
            val requestedDomain = cookie.domain
            // A rejected cookie leaves the stored cookies and the file untouched.
            if (requestedDomain != null && !domainMatches(requestUrl.host, requestedDomain)) {
                return@withLock
            }

            // Normalize domain and path
            val domain = cookie.domain ?: requestUrl.host
            // The removal below treats an existing cookie with a null domain or path as a
            // wildcard, so such cookies are replaced by any cookie with the same name.
            val path = cookie.path ?: "/"

            // Remove old cookie with same name + domain + path
            cookies.removeAll { existing ->
                existing.name == cookie.name &&
                    (existing.domain == null || existing.domain == domain || existing.domain == cookie.domain) &&
                    (existing.path == null || existing.path == path || existing.path == cookie.path)
            }

            // Only add if not expired
            // Max-Age takes precedence over Expires; zero or negative means already expired.
            val maxAge = cookie.maxAge
            // Max-Age is in seconds. Example: now = 1,000,000 ms and maxAge 60 gives an expiry of
            // 1,060,000. With maxAge 0 the expiry equals now, so the old cookie is removed and
            // nothing is added, which works as a deletion.
            val effectiveExpires = if (maxAge != null) GMTDate(now + maxAge * 1000L) else cookie.expires
            val expired = effectiveExpires != null && effectiveExpires.timestamp <= now
            // An empty value also deletes the cookie without adding a new one.
            val hasValue = cookie.value.isNotEmpty()

            // The file is rewritten after this whether or not a cookie is added, so removals also
            // reach disk.
            if (hasValue && !expired) {
                // Normalize domain: if it's not set, use host
                val finalCookie = if (cookie.domain != null && cookie.path != null && effectiveExpires == cookie.expires) {
                    // Domain, path and expiry are already set, so the cookie is kept as is.
                    cookie
                } else {
                    // The stored expiry is the computed one, so get and saveToDisk filter by it.
                    Cookie(
                        name = cookie.name,
                        value = cookie.value,
                        encoding = cookie.encoding,
                        maxAge = cookie.maxAge,
                        expires = effectiveExpires,
                        domain = domain,
                        path = path,
                        secure = cookie.secure,
                        httpOnly = cookie.httpOnly,
                        extensions = cookie.extensions
                    )
                }
                cookies.add(finalCookie)
            }

            // Persist to disk
            saveToDisk()
        }
    }

    /** Clear all cookies from memory and disk */
    suspend fun clear() = mutex.withLock {
        // Loading first sets isLoaded, so the file is not re-read into memory later, even if the
        // write below fails.
        ensureLoaded()
        cookies.clear()
        try {
            DzFiles.writePrivateText(STORAGE_FILE, "")
        } catch (_: Throwable) {}
    }

    /** Get all cookies */
    suspend fun getAll(): List<Cookie> = mutex.withLock {
        ensureLoaded()
        // Returns a copy of every stored cookie, including ones that have expired since they were
        // added.
        cookies.toList()
    }

    /**
     * No handle is held; the file is opened only inside DzFiles calls.
     */
    override fun close() {
        // nothing to close
    }

    companion object {
        private const val STORAGE_FILE = "dz_cookies.json"
    }
}
