/*
 * Saves a subject by creating it with a POST to the subjects path when ref is null, or by updating
 * it with a PUT to that path plus ref.id otherwise. The request is built by hand on one
 * HttpRequestBuilder and run through the repository's client. The outcome is wrapped in a Result
 * and handed to report together with a lambda that resets the form state.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.SubjectRef
import com.velsara.app.feature.references.data.SubjectSave

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.content.OutgoingContent
import io.ktor.util.reflect.typeInfo

internal suspend fun saveSubject(ref: SubjectRef?, repository: ReferencesRepository, save: SubjectSave?, state: RefState<SubjectRef>, createState: MutableState<Boolean>, editState: MutableState<SubjectRef?>, savingState: MutableState<Boolean>) {
    // Any Exception thrown while building, executing or checking the request becomes
    // Result.failure rather than escaping this function.
    report(try {
        val api = repository.api
        val client = api.client
        val builder = HttpRequestBuilder()
        if (ref == null) {
            run {
                val url = ApiConfig.resolveUrl(repository.base + "/subjects")
                builder.url(url)
            }
            builder.header(HttpHeaders.Accept, "application/json")
            // When save is null, neither a body nor a Content-Type header is set.
            save?.let { body ->
                builder.contentType(ContentType.Application.Json)
                // OutgoingContent is sent as is with no bodyType. Any other value gets
                // typeInfo<Any>() so the client's content conversion serializes it.
                if (body is OutgoingContent) {
                    builder.body = body
                    builder.bodyType = null
                } else {
                    builder.body = body
                    builder.bodyType = typeInfo<Any>()
                }
                Unit
            }
            builder.method = HttpMethod.Post
        } else {
            run {
                val id = ref.id
                run {
                    val body = save
                    run {
                        // The id is appended directly to the path, so base "/api" and id 7 give
                        // "/api/subjects/7" before resolveUrl.
                        val url = ApiConfig.resolveUrl(repository.base + "/subjects/" + id)
                        builder.url(url)
                    }
                    builder.header(HttpHeaders.Accept, "application/json")
                    body?.let { body ->
                        builder.contentType(ContentType.Application.Json)
                        if (body is OutgoingContent) {
                            builder.body = body
                            builder.bodyType = null
                        } else {
                            builder.body = body
                            builder.bodyType = typeInfo<Any>()
                        }
                        Unit
                    }
                    builder.method = HttpMethod.Put
                }
            }
        }
        val response = HttpStatement(builder, client).execute()
        val checked = api.handleResponse(response)
        // The body is read as a String and then discarded.
        checked.body<String>()
        Result.success(Unit)
    } catch (ex: Exception) {
        Result.failure(ex)
    }, "Ýatda saklandy") {
        // The lambda closes the create form, clears the edited subject and bumps reloadKey.
        createState.value = false
        editState.value = null
        state.reloadKey++
    }
    // Runs once report returns, whichever Result it was given.
    savingState.value = false
}
