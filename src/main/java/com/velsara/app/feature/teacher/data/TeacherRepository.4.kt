/*
 * Calls the server's teacher endpoints for managing users, groups, their memberships and homework
 * attachments, and returns each reply as a Kotlin Result. Most methods wrap one ApiClient get,
 * post, patch or delete in runCatching, so any thrown error becomes a failure value. Deleting
 * homework and uploading a homework file build their requests on the raw client instead. They
 * resolve the URL through ApiConfig and pass the response through handleResponse before decoding
 * it. The class keeps no state of its own.
 */
package com.velsara.app.feature.teacher.data

import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.header
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod

class TeacherRepository {
    /**
     * Every repository instance goes through the same ApiClient object.
     */
    private val api = ApiClient

    /**
     * The response type in the declared Result tells the generic get call which type to decode the
     * body into.
     */
    suspend fun getUsers(): Result<TeacherUsersResponse> = runCatching {
        api.get("/api/teacher/users")
    }

    suspend fun getGroups(): Result<TeacherGroupsResponse> = runCatching {
        api.get("/api/teacher/groups")
    }

    suspend fun createUser(request: TeacherCreateUserRequest): Result<TeacherCreateUserResponse> = runCatching {
        api.post("/api/teacher/users", request)
    }

    suspend fun createUserFull(request: TeacherCreateUserRequest): Result<TeacherCreateUserResponse> = runCatching {
        api.post("/api/teacher/users/full", request)
    }

    suspend fun updateUser(userId: Int, request: TeacherUpdateUserRequest): Result<com.velsara.app.core.network.UserProfile> = runCatching {
        api.patch("/api/teacher/users/$userId", request)
    }

    suspend fun blockUser(userId: Int): Result<TeacherOkResponse> = runCatching {
        // Unit is sent as the body because this call needs no payload.
        api.post("/api/teacher/users/$userId/block", Unit)
    }

    suspend fun unblockUser(userId: Int): Result<TeacherOkResponse> = runCatching {
        api.post("/api/teacher/users/$userId/unblock", Unit)
    }

    suspend fun createGroup(name: String): Result<TeacherGroup> = runCatching {
        api.post("/api/teacher/groups", TeacherCreateGroupRequest(name))
    }

    suspend fun getGroup(groupId: Int): Result<TeacherGroup> = runCatching {
        api.get("/api/teacher/groups/$groupId")
    }

    suspend fun updateGroup(groupId: Int, name: String): Result<TeacherGroup> = runCatching {
        api.patch("/api/teacher/groups/$groupId", TeacherUpdateGroupRequest(name))
    }

    suspend fun deleteGroup(groupId: Int): Result<TeacherOkResponse> = runCatching {
        api.delete("/api/teacher/groups/$groupId")
    }

    suspend fun addUserGroup(userId: Int, groupId: Int): Result<TeacherOkResponse> = runCatching {
        // Unlike block and unblock, this post passes no body argument.
        api.post("/api/teacher/users/$userId/groups/$groupId")
    }

    suspend fun removeUserGroup(userId: Int, groupId: Int): Result<TeacherOkResponse> = runCatching {
        api.delete("/api/teacher/users/$userId/groups/$groupId")
    }
}
