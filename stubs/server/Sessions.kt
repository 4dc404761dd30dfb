// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the cookie session (random id in an HttpOnly, non-Secure, Path=/ cookie) and the guards for protected endpoints.
package standin

import io.ktor.http.CookieEncoding
import io.ktor.http.HttpHeaders
import io.ktor.http.renderSetCookieHeader
import io.ktor.server.application.ApplicationCall
import io.ktor.util.date.GMTDate

const val SESSION_COOKIE = "standin_session"
private const val REMEMBER_SECONDS = 30 * 24 * 3600

private fun ApplicationCall.setCookie(value: String, maxAge: Int?, expires: GMTDate? = null) =
    response.headers.append(
        HttpHeaders.SetCookie,
        renderSetCookieHeader(
            name = SESSION_COOKIE, value = value, encoding = CookieEncoding.RAW, maxAge = maxAge, expires = expires,
            path = "/", secure = false, httpOnly = true, includeEncoding = false,
        ),
    )

/** rememberMe → persistent cookie (30 days), else a browser-session cookie. */
fun ApplicationCall.setSessionCookie(sessionId: String, remember: Boolean) =
    setCookie(sessionId, if (remember) REMEMBER_SECONDS else null)

fun ApplicationCall.clearSessionCookie() = setCookie("", 0, GMTDate(0))

fun ApplicationCall.sessionId(): String? = request.cookies[SESSION_COOKIE]

/** The logged-in account, or a 401 for a missing/unknown session. */
fun ApplicationCall.requireAccount(store: Store): Account =
    sessionId()?.let(store::accountForSession)
        ?: throw ApiException(401, "UNAUTHORIZED", "Not logged in or session expired")

/** The logged-in account, which must be of [kind]; 403 otherwise. */
fun ApplicationCall.requireKind(store: Store, kind: String): Account =
    requireAccount(store).also {
        if (it.kind != kind) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }
