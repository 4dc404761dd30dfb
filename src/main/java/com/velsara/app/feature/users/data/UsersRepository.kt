/*
 * Wraps the admin endpoints for users and roles as suspend functions that return Result values.
 * Each public method builds a Ktor request for a path under the admin prefix, resolved through
 * ApiConfig.resolveUrl. It passes the response through api.handleResponse and decodes the body
 * inside the private call helper, so exceptions become failures. Read methods decode a typed DTO.
 * Write methods send a JSON request object, read the reply as a String and return Unit. saveUser
 * instead sends multipart form data, using PUT for a positive id and POST otherwise.
 */
package com.velsara.app.feature.users.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import kotlin.coroutines.cancellation.CancellationException

/**
 * Holds no mutable state, so its methods can be called in any order and concurrently; all network
 * access goes through the shared ApiClient.
 */
class UsersRepository(private val api: ApiClient) {
    /**
     * Every endpoint path in this class starts with this prefix before being resolved, so changing
     * it moves all endpoints at once.
     */
    private val base = "/api/admin"

    /**
     * Inline so the block may call suspend functions while taking a plain lambda type. Any
     * Exception from the request or from handleResponse becomes Result.failure, while Errors and
     * cancellation still propagate.
     */
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: CancellationException) {
            // This catch must stay before the Exception catch because CancellationException is
            // itself an Exception; otherwise a cancelled coroutine would be reported as an
            // ordinary failure instead of stopping.
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getUsers(): Result<List<AdminUserItem>> = call {
        val r = api.client.get(ApiConfig.resolveUrl("$base/users")) {
            header(HttpHeaders.Accept, "application/json")
        }
        // body() deserializes into call's T, which is inferred from the declared return type, so
        // changing the Result type changes what the response is decoded into.
        api.handleResponse(r).body()
    }

    suspend fun getUserDetail(id: Int): Result<UserDetailDto> = call {
        val r = api.client.get(ApiConfig.resolveUrl("$base/users/$id")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(r).body()
    }

    suspend fun getRoles(): Result<List<RoleItem>> = call {
        val r = api.client.get(ApiConfig.resolveUrl("$base/roles")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(r).body()
    }

    suspend fun createRole(name: String): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/roles")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(CreateRoleRequest(name))
        }
        // The reply text is read and discarded; the Result depends only on whether handleResponse
        // and reading the body complete without throwing.
        api.handleResponse(r).body<String>()
        Unit
    }

    /**
     * Role ids are Strings while user ids are Ints; either is put into the path exactly as given.
     */
    suspend fun getRolePermissions(roleId: String): Result<RolePermissionsDto> = call {
        val r = api.client.get(ApiConfig.resolveUrl("$base/roles/$roleId/permissions")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(r).body()
    }

    suspend fun saveRolePermissions(roleId: String, selected: List<String>): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/roles/$roleId/permissions")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(SelectedPermissionsRequest(selected))
        }
        api.handleResponse(r).body<String>()
        Unit
    }

    suspend fun getUserRoles(id: Int): Result<UserRolesDto> = call {
        val r = api.client.get(ApiConfig.resolveUrl("$base/users/$id/roles")) {
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(r).body()
    }

    suspend fun saveUserRoles(id: Int, roles: List<String>): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/users/$id/roles")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(UpdateRolesRequest(roles))
        }
        api.handleResponse(r).body<String>()
        Unit
    }

    /**
     * Blocking and unblocking share this endpoint, and the boolean in the body selects which.
     */
    suspend fun setBlock(id: Int, block: Boolean): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/users/$id/block")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(BlockRequest(block))
        }
        api.handleResponse(r).body<String>()
        Unit
    }

    suspend fun setShowOnTeams(id: Int, show: Boolean): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/users/$id/show-on-teams")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(ShowOnTeamsRequest(show))
        }
        api.handleResponse(r).body<String>()
        Unit
    }

    /**
     * Sends the given order unchanged; this method does no range checking.
     */
    suspend fun setTeamOrder(id: Int, order: Int): Result<Unit> = call {
        val r = api.client.post(ApiConfig.resolveUrl("$base/users/$id/team-order")) {
            header(HttpHeaders.Accept, "application/json")
            contentType(ContentType.Application.Json)
            setBody<Any>(TeamOrderRequest(order))
        }
        api.handleResponse(r).body<String>()
        Unit
    }

    suspend fun saveUser(
        id: Int?,
        dto: UserDetailDto,
        password: String?,
        confirmPassword: String?,
        currentPassword: String?,
        includeTeams: Boolean,
        avatar: PickedFile?
    ): Result<Unit> = call {
        // Ordered key-value pairs become form fields. Nullable text fields are sent as empty
        // strings, so these six keys are present in every request.
        val fields = buildList {
            add("lastName"   to dto.lastName)
            add("firstName"  to dto.firstName)
            add("patronymic" to (dto.patronymic ?: ""))
            add("nickname"   to (dto.nickname ?: ""))
            add("email"      to dto.email)
            add("job"        to (dto.job ?: ""))
            // Team fields are sent only on request, so an edit without them does not include
            // showOnTeams or teamOrder.
            if (includeTeams) {
                add("showOnTeams" to dto.showOnTeams.toString())
                add("teamOrder" to dto.teamOrder.toString())
            }
            if (!password.isNullOrBlank()) {
                // The key depends on the same id test that picks the HTTP method. For example, id
                // 7 sends newPassword, while id null or 0 sends password. A blank password sends
                // neither key and no confirmPassword.
                add(if (id != null && id > 0) "newPassword" to password
                else "password" to password)
                add("confirmPassword" to (confirmPassword ?: ""))
            }
            // Sent independently of the new password, and only when it is non-blank.
            if (!currentPassword.isNullOrBlank()) {
                add("currentPassword" to currentPassword)
            }
            // repeated key, one entry per role
            dto.roles.forEach { add("roles" to it) }
        }
        // Gives at most one file part, named avatarImage, so omitting the avatar leaves the
        // request with text fields only.
        val files = if (avatar == null) emptyList()
        else listOf(FilePart("avatarImage", avatar.name, avatar.bytes, avatar.mimeType))

        // A positive id means an existing user. For example, id 7 goes as PUT to users/7, while
        // null, 0 or a negative id goes as POST to the users collection.
        if (id != null && id > 0) {
            val url = ApiConfig.resolveUrl("$base/users/$id")
            val parts = formData {
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { file ->
                    append(file.partName, file.bytes, Headers.build {
                        append(HttpHeaders.ContentType, file.mimeType)
                        // The part name given to append identifies the form field; this header
                        // adds the original file name.
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                    })
                }
            }
            // existing users are updated with PUT
            val r = api.client.submitFormWithBinaryData(url, parts) {
                // Overrides the default POST of submitFormWithBinaryData.
                method = HttpMethod.Put
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(r).body<String>()
        } else {
            val url = ApiConfig.resolveUrl("$base/users")
            val parts = formData {
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { file ->
                    append(file.partName, file.bytes, Headers.build {
                        append(HttpHeaders.ContentType, file.mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                    })
                }
            }
            val r = api.client.submitFormWithBinaryData(url, parts) {
                method = HttpMethod.Post
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(r).body<String>()
        }
        // Both branches only consume the reply, so success carries no data beyond Unit.
        Unit
    }
}
