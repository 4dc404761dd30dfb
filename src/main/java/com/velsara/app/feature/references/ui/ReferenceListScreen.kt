/*
 * Saves a relative's trimmed name, posting to the relatives collection when no relative is being
 * edited and putting to that relative's id path otherwise. Each branch turns a thrown exception
 * into a failed Result, so both outcomes reach report the same way. report gets a block that
 * closes the create dialog, clears the edit target and bumps reloadKey, and the saving flag is
 * cleared last.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.RelativeRef
import com.velsara.app.feature.references.data.RelativeSave
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Creates a new relative when [editing] is null, otherwise updates it.
 * Reports the outcome and clears the saving flag afterwards.
 */
internal suspend fun ReferencesRepository.saveRelative(
    editing: RelativeRef?,
    name: MutableState<String>,
    st: RefState<RelativeRef>,
    createOpen: MutableState<Boolean>,
    edit: MutableState<RelativeRef?>,
    saving: MutableState<Boolean>,
) {
    val result: Result<Unit> = if (editing == null) {
        val save = RelativeSave(name.value.trim())
        try {
            val apiClient = api
            val url = ApiConfig.resolveUrl("$base/relatives")
            val response = apiClient.client.post(url) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(save)
            }
            // The body is read as a String and discarded; only whether this call throws decides
            // the Result.
            apiClient.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    } else {
        // The id picks the resource path, so id 7 gives "$base/relatives/7".
        val id = editing.id
        val save = RelativeSave(name.value.trim())
        try {
            val apiClient = api
            val url = ApiConfig.resolveUrl("$base/relatives/$id")
            val response = apiClient.client.put(url) {
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(save)
            }
            apiClient.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (ex: Exception) {
            Result.failure(ex)
        }
    }
    report(result, "\u00ddatda saklandy") {
        createOpen.value = false
        edit.value = null
        st.reloadKey++
    }
    // Runs once report returns, whatever the result, because request errors were already caught
    // above.
    saving.value = false
}
