/*
 * Keeps parent notifications on the device in step with the server. Activation state is kept in
 * platform storage. `sync` posts a device description, shows each new item locally, remembers the
 * shown ids and confirms them back. A single mutex serialises `sync` and `signOut`, so their
 * device-id reads and posts do not interleave. Every public call does nothing when the platform is
 * unsupported.
 */
package com.velsara.app.core.notify

import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.network.ApiMessage
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import kotlin.random.Random
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class ParentNotifications(
    private val api: ApiClient,
    private val platform: ParentNotificationsPlatform = ParentNotificationsPlatform.Device,
) {
    private val mutex = Mutex()

    suspend fun activate() {
        if (!platform.isSupported) return
        // The flag is written only when it changes, but scheduling runs on every call.
        if (platform.load(ACTIVE) != "1") platform.save(ACTIVE, "1")
        platform.schedule()
    }

    suspend fun deactivate() {
        if (!platform.isSupported) return
        // Returning early when already inactive means cancel and clear run once per deactivation.
        if (platform.load(ACTIVE) != "1") return
        platform.save(ACTIVE, "0")
        platform.cancelSchedule()
        platform.clearAll()
    }

    suspend fun signOut() {
        if (!platform.isSupported) return
        if (platform.load(ACTIVE) != "1") return
        // Failures other than cancellation are swallowed, so sign-out continues even if unregister
        // fails. Cancellation is rethrown so the coroutine still stops.
        try {
            mutex.withLock {
                val body: Any? = device()
                val response = api.client.post(ApiConfig.resolveUrl("$BASE/unregister")) {
                    header(HttpHeaders.Accept, "application/json")
                    if (body != null) {
                        contentType(ContentType.Application.Json)
                        setBody<Any>(body)
                    }
                }
                api.handleResponse(response).body<ApiMessage>()
            }
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {}
    }

    suspend fun sync() {
        mutex.withLock {
            // The active check runs under the lock, so a queued sync sees any earlier sync's
            // deactivation.
            if (!platform.isSupported || platform.load(ACTIVE) != "1") return
            try {
                val body: Any? = device()
                val syncResponse = api.client.post(ApiConfig.resolveUrl("$BASE/sync")) {
                    header(HttpHeaders.Accept, "application/json")
                    if (body != null) {
                        contentType(ContentType.Application.Json)
                        setBody<Any>(body)
                    }
                }
                val response = api.handleResponse(syncResponse).body<ParentNotificationsResponse>()
                if (response.items.isEmpty()) return
                // Ids of notifications already displayed, persisted as a comma separated list
                val shown = LinkedHashSet((platform.load(SHOWN) ?: "")
                    .split(',').mapNotNull { it.toIntOrNull() })
                // An id joins the set only when platform.show returns true. Ids already present
                // are skipped, so a repeated item is not shown twice.
                response.items.forEach { n ->
                    if (n.id !in shown && platform.show(n.id, title(n.category), n.message)) shown += n.id
                }
                // The LinkedHashSet keeps insertion order, so takeLast drops the oldest ids. For
                // example, 502 ids become the newest 500.
                platform.save(SHOWN, shown.toList().takeLast(KEEP_SHOWN).joinToString(","))
                // Shown includes ids from earlier syncs, so unconfirmed items are confirmed even
                // if displayed before. An item whose show failed stays unconfirmed and is retried
                // on a later sync.
                val displayed = response.items.filter { !it.confirmed && it.id in shown }.map { it.id }
                if (displayed.isNotEmpty()) {
                    val confirm = ParentNotificationConfirm(displayed)
                    val confirmResponse = api.client.post(ApiConfig.resolveUrl("$BASE/confirm")) {
                        header(HttpHeaders.Accept, "application/json")
                        contentType(ContentType.Application.Json)
                        setBody<Any>(confirm)
                    }
                    api.handleResponse(confirmResponse).body<ApiMessage>()
                }
            } catch (error: CancellationException) {
                throw error
            } catch (error: ApiError) {
                // Deactivate does not take the mutex, so calling it while the lock is held does
                // not deadlock.
                if (error is ApiError.Unauthorized || error is ApiError.Forbidden) deactivate()
            } catch (_: Exception) {}
        }
    }

    // Reuses the stored 32 hex digit device id or creates and stores a new random one
    private suspend fun device(): ParentDeviceRequest {
        // A stored value of any other length is replaced by a fresh id.
        val id = platform.load(DEVICE_ID)
            ?.takeIf { it.length == 32 }
            ?: Random.nextBytes(16).joinToString("") {
                // Masking with 0xff turns a negative byte such as -1 into 255, giving "ff". Each
                // of the 16 bytes yields two digits, 32 in total.
                it.toInt().and(0xff).toString(16).padStart(2, '0')
            }.also { platform.save(DEVICE_ID, it) }
        return ParentDeviceRequest(id, platform.appVersion, platform.isAllowed())
    }

    /**
     * A null or unrecognised category falls back to the app title.
     */
    private fun title(category: String?) =
        if (category == "Exam") L.notifyExam
        else if (category == "Absence") L.notifyAbsence
        else L.appTitle

    private companion object {
        const val ACTIVE = "notify_active"
        const val DEVICE_ID = "device_id"
        const val SHOWN = "notify_shown"
        const val BASE = "/api/parent/notifications"
        /**
         * Caps the remembered shown ids so the stored list cannot grow without bound.
         */
        const val KEEP_SHOWN = 500
    }
}
