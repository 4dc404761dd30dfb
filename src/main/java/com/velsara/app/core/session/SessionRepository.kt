package com.velsara.app.core.session

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.network.ApiMessage
import com.velsara.app.core.notify.ParentNotifications
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the current session as a [StateFlow] so the whole UI can
 * observe it, and drives the login/logout/refresh flows.
 */
class SessionRepository(
    private val api: ApiClient,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default),
    private val parentNotifications: ParentNotifications? = null,
) {
    private val _user = MutableStateFlow<UserProfile?>(null)
    val user: StateFlow<UserProfile?> = _user.asStateFlow()

    private val _isAuthenticated = MutableStateFlow(false)
    val isAuthenticated: StateFlow<Boolean> = _isAuthenticated.asStateFlow()

    /**
     * This starts as true so observers wait for the first fetchMe() before deciding between the
     * login screen and the dashboard.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _counters = MutableStateFlow(UnreadCounters())
    val counters: StateFlow<UnreadCounters> = _counters.asStateFlow()

    init {
        // Any 401 from anywhere -> drop the session.
        scope.launch {
            // This runs for the lifetime of the scope, and each 401 event clears the session
            // again.
            api.unauthorizedEvents.collect { clearSession() }
        }
    }

    // --- Role / permission helpers ---
    // These only decide which dashboard / affordances to show. Note the branch
    // ordering: SuperAdmin/Admin win over Teacher and Reception; students and
    // parents are excluded whenever one of the roles checked before them applies.

    /** True when the user holds the Admin flag or a SuperAdmin/Admin role. */
    fun isAdmin(): Boolean {
        val u = _user.value ?: return false
        return u.isAdmin || u.roles.contains("SuperAdmin") || u.roles.contains("Admin")
    }

    /** True for teachers — the server flag or the role — unless the user is admin-like. */
    fun isTeacher(): Boolean {
        val u = _user.value ?: return false
        if (isAdmin()) return false
        return u.isTeacher || u.roles.contains("Teacher")
    }

    /** True for reception staff, unless the user is admin-like. */
    fun isReception(): Boolean {
        val u = _user.value ?: return false
        if (isAdmin()) return false
        return u.isReception || u.roles.contains("Reception")
    }

    /** True only for plain students — not admin-like, not a teacher/reception staff. */
    fun isStudent(): Boolean {
        val u = _user.value ?: return false
        if (isAdmin() || isTeacher() || isReception()) return false
        return u.isStudent || u.roles.contains("Student")
    }

    /**
     * The signed-in student's id, or null unless this is a plain student.
     * Prefers the explicit [UserProfile.studentId]; otherwise parses the user id.
     */
    fun getStudentId(): Int? {
        val u = _user.value ?: return null
        if (!isStudent()) return null
        // A user id that is not a number gives null rather than an error.
        return u.studentId ?: u.id.toIntOrNull()
    }

    /** True only for parents — not admin-like, not staff, not a student. */
    fun isParent(): Boolean {
        val u = _user.value ?: return false
        if (isAdmin() || isTeacher() || isReception() || isStudent()) return false
        return u.isParent || u.roles.contains("Parent")
    }

    /** The signed-in parent's id, or null unless this is a parent. */
    fun getParentId(): Int? {
        val u = _user.value ?: return null
        if (!isParent()) return null
        // Explicit field, else derive from the `pr_{id}` user-id convention.
        return u.parentId ?: u.id.let {
            // The prefix check ignores case, so "PR_42" and "pr_42" give 42, a plain "17" gives
            // 17, and "pr_x" gives null.
            if (it.startsWith("pr_", ignoreCase = true)) it.drop(3).toIntOrNull() else it.toIntOrNull()
        }
    }

    /** True when the user has any of [permissions]. Admins are bypassed and pass all. */
    fun can(vararg permissions: String): Boolean {
        val u = _user.value ?: return false
        if (isAdmin()) return true
        // With no arguments, or none held, this is false for non-admins. Admins get true even for
        // an empty call.
        return permissions.any { it in u.permissions }
    }

    /** GET /api/admin/auth/me — bootstrap + session refresh. Flips authenticated/unauthenticated. */
    suspend fun fetchMe(): Result<UserProfile?> {
        _isLoading.value = true
        return try {
            val me = request<AuthMeResponse>(HttpMethod.Get, "/api/admin/auth/me")
            _user.value = me.user
            _counters.value = me.counters
            _isAuthenticated.value = true
            Result.success(me.user)
        } catch (e: ApiError.Unauthorized) {
            // Only a 401 drops the session. Other errors, such as network failures, keep the
            // current user and the authenticated flag unchanged.
            clearSession()
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            // This runs on success and on every failure, so the loading flag can never stay stuck
            // at true.
            _isLoading.value = false
        }
    }

    /** Silent counter refresh (no loading flag). */
    suspend fun refreshCounters() {
        try {
            val me = request<AuthMeResponse>(HttpMethod.Get, "/api/admin/auth/me")
            _counters.value = me.counters
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            /* silent */
        }
    }

    /** POST /api/admin/auth/login, then loads the profile via /me. */
    suspend fun login(req: LoginRequest): Result<UserProfile?> = try {
        request<LoginResponse>(HttpMethod.Post, "/api/admin/auth/login", req)
        // The login response body is not used. The result comes from fetchMe(), so a failing /me
        // call makes the whole login fail.
        fetchMe()
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** POST /api/admin/auth/change-password */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<ApiMessage> =
        try {
            Result.success(
                request<ApiMessage>(
                    HttpMethod.Post,
                    "/api/admin/auth/change-password",
                    mapOf("currentPassword" to currentPassword, "newPassword" to newPassword),
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }

    /** POST /api/admin/auth/logout then clear local state. Best-effort. */
    suspend fun logout(): Result<Unit> {
        // Logging out as a parent also signs this device out of push
        // notifications, bounded to 5 seconds so it cannot hold up the logout.
        if (isParent()) {
            // A timeout yields null and the logout goes on. The parent check has to run here,
            // before clearSession() nulls the user, or it would always be false.
            withTimeoutOrNull(5000) { parentNotifications?.signOut() }
        }
        return try {
            request<Unit>(HttpMethod.Post, "/api/admin/auth/logout")
            clearSession()
            Result.success(Unit)
        } catch (e: Exception) {
            // Even when the server call fails, local state is cleared and success is reported, so
            // the user always ends up signed out on this device.
            clearSession()
            Result.success(Unit)
        }
    }

    /**
     * Clears all local auth state and the persisted session cookie, and
     * deactivates this device's parent notifications.
     */
    internal suspend fun clearSession() {
        parentNotifications?.deactivate()
        _user.value = null
        _isAuthenticated.value = false
        _counters.value = UnreadCounters()
        // The cookie is cleared last so that later requests no longer carry the dropped session.
        api.cookieStorage.clear()
    }

    /** Sends a JSON request to [path] (with an optional JSON [body]) and decodes the response as [T]. */
    private suspend inline fun <reified T> request(
        method: HttpMethod,
        path: String,
        body: Any? = null,
    ): T {
        val builder = HttpRequestBuilder()
        builder.url(ApiConfig.resolveUrl(path))
        builder.header(HttpHeaders.Accept, "application/json")
        if (body != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody(body)
        }
        builder.method = method
        // Error statuses are turned into exceptions by handleResponse before the body is decoded.
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        return response.body()
    }
}
