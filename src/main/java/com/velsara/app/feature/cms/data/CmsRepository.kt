/*
 * Wraps the admin CMS endpoints under one base path (section images, comments, feedback, blog
 * posts, registrations, site events, test results, videos and localization) as suspend functions
 * that return Result. Most methods resolve a path through ApiConfig.resolveUrl, build a Ktor
 * request on the shared api.client with a JSON Accept header, pass the raw response to
 * api.handleResponse and then read the body as a typed model or as text that is thrown away. Any
 * Exception along that path becomes Result.failure, while CancellationException is rethrown so
 * coroutine cancellation still reaches the caller. The instance holds nothing but the injected
 * ApiClient and the fixed prefix, so methods can be called in any order. Save methods that take an
 * id choose PUT for a positive id and POST otherwise, and file uploads go out as multipart forms.
 */
package com.velsara.app.feature.cms.data

import com.velsara.app.core.files.DownloadedFile
import com.velsara.app.core.files.PickedFile
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.network.FilePart
import com.velsara.app.core.network.messageOf
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.typeInfo
import kotlin.reflect.typeOf
import kotlin.coroutines.cancellation.CancellationException

/**
 * Only the ApiClient is kept: its client sends every request, and its handleResponse, messageOf
 * and download helpers are applied to results; no per-call state is stored on the instance.
 */
class CmsRepository(private val api: ApiClient) {
    /**
     * Relative prefix joined into each request path before ApiConfig.resolveUrl makes it absolute;
     * getImages("gallery"), for instance, asks for "/api/admin/cms/gallery".
     */
    private val base = "/api/admin/cms"

    // Runs the block and wraps its value, or any thrown Exception, in a Result.
    private suspend inline fun <T> call(block: () -> T): Result<T> = try { Result.success(block()) } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Lists the images of the section named by kind, decoding the JSON array straight into
     * ImageItem models; an empty array gives an empty list.
     */
    suspend fun getImages(kind: String): Result<List<ImageItem>> = call {
        val resolved = ApiConfig.resolveUrl("$base/$kind")
        val response = api.client.get(resolved) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The response returned by handleResponse, not the raw one, supplies the body; a body that
        // doesn't fit List<ImageItem> throws inside call and comes back as a failure.
        api.handleResponse(response).body<List<ImageItem>>()
    }

    /** Multipart upload of a single image to the section's upload endpoint. */
    suspend fun uploadImage(kind: String, file: PickedFile): Result<Unit> = call {
        // The picked file is wrapped as a single part named "file", carrying its own name, bytes
        // and MIME type.
        val files = listOf(
            FilePart(partName = "file", fileName = file.name, bytes = file.bytes, mimeType = file.mimeType)
        )
        val resolved = ApiConfig.resolveUrl("$base/$kind/upload")
        // Each part gets a Content-Type from the picked file's MIME type and a quoted file name,
        // so the server receives the original name and type along with the bytes.
        val parts = formData {
            files.forEach { part ->
                append(part.partName, part.bytes, Headers.build {
                    append(HttpHeaders.ContentType, part.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                })
            }
        }
        // submitFormWithBinaryData encodes the parts as multipart/form-data; the block sets POST
        // explicitly and adds the JSON Accept header.
        val response = api.client.submitFormWithBinaryData(resolved, parts) {
            method = HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        // The reply is read as text and ignored, so only an error from the request, the handler or
        // the read turns into a failure.
        api.handleResponse(response).body<String>()
        // Unit is the last expression so the lambda, and thus call, yields Result<Unit> instead of
        // Result<String>.
        Unit
    }

    /**
     * Sends req as a JSON PUT to the image's own path; unlike the two methods above, it builds the
     * request by hand and catches errors itself instead of going through call.
     */
    suspend fun updateImage(kind: String, id: Int, req: UpdateImageRequest): Result<Unit> {
        return try {
            // With kind "banner" and id 7, this resolves "/api/admin/cms/banner/7".
            val url = ApiConfig.resolveUrl("$base/$kind/$id")
            // The request is put together on a standalone HttpRequestBuilder and run through
            // HttpStatement against api.client; nothing is sent until execute.
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            // The body is sent with an untyped (Any) body type
            val body: Any? = req
            // req has a non-null type, so this branch always runs and the JSON content type and
            // body are always attached.
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            // Setting the method last is harmless, since the builder is only read when the
            // statement executes.
            builder.method = HttpMethod.Put
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes one image of a section by id, using DELETE on the same path that updateImage sends
     * PUT to.
     */
    suspend fun deleteImage(kind: String, id: Int): Result<Unit> {
        return try {
            val url = ApiConfig.resolveUrl("$base/$kind/$id")
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val response = HttpStatement(builder, api.client).execute()
            // The response text is read but not used
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Base URL for every CMS call.

    /** `GET /comments` with `all` sent as a query parameter.
     *  Failures are returned as Result.failure. */
    suspend fun getComments(all: Boolean): Result<CommentsResponse> = try {
        val path = "$base/comments"
        // all is a non-null Boolean, so the query always carries all=true or all=false; the null
        // check below only matters for optional values.
        val query: Map<String, Any?> = mapOf("all" to all)
        val resolved = ApiConfig.resolveUrl(path)
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                // url(resolved) comes before the parameters are appended, because setting the URL
                // from a string replaces whatever query the builder already held.
                url(resolved)
                // Null query values are left out of the request.
                query.forEach { (key, value) ->
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            },
            api.client,
        ).execute()
        // The decoded CommentsResponse is the success value; a body that doesn't match the model
        // throws and is caught below.
        Result.success(api.handleResponse(response).body<CommentsResponse>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** `POST /comments/{id}/approve` or `/comments/{id}/unapprove` with an
     *  empty JSON object as body. The response body is read as a string and
     *  discarded; success yields Result.success(Unit). */
    suspend fun approveComment(id: Int, approve: Boolean): Result<Unit> = try {
        // approve=false selects the "unapprove" path, so comment 12 becomes
        // "/api/admin/cms/comments/12/unapprove".
        val verb = if (approve) "approve" else "unapprove"
        val path = "$base/comments/$id/$verb"
        val resolved = ApiConfig.resolveUrl(path)
        val response = HttpStatement(
            HttpRequestBuilder().apply {
                url(resolved)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                // setBody<Any> records the body's type as Any rather than Map; the value itself is
                // an empty map.
                setBody<Any>(emptyMap<String, Any?>())
                method = HttpMethod.Post
            },
            api.client,
        ).execute()
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- Comments ----
    suspend fun deleteComment(id: Int): Result<Unit> = try {
        val requestUrl = ApiConfig.resolveUrl("$base/comments/$id")
        val builder = HttpRequestBuilder().apply {
            url(requestUrl)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        // handleResponse is applied first, and the response it returns is the one whose body is
        // read below.
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read and must be a non-null string, but its content is not used
        response.call.bodyNullable(typeInfo<String>()) as String
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // ---- Feedback ----
    suspend fun getFeedback(unread: Boolean): Result<FeedbackResponse> = try {
        // unread is a non-null Boolean, so unread=true or unread=false is always in the query.
        val qs: Map<String, Any?> = mapOf("unread" to unread)
        val requestUrl = ApiConfig.resolveUrl("$base/feedback")
        val builder = HttpRequestBuilder().apply {
            url(requestUrl)
            // Only non-null values become query parameters
            for ((key, value) in qs) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // bodyNullable yields null for an empty body, and the cast to FeedbackResponse then
        // throws, so a missing body is reported as Result.failure.
        Result.success(response.call.bodyNullable(typeInfo<FeedbackResponse>()) as FeedbackResponse)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Marks one feedback entry as read by POSTing an empty JSON map to its mark-read path.
     */
    suspend fun markFeedbackRead(id: Int): Result<Unit> =
        try {
            val path = "$base/feedback/$id/mark-read"
            val payload: Any? = emptyMap<String, String>()
            val requestUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                // payload is typed Any? but is always assigned, so the content type and body are
                // always set.
                if (payload != null) {
                    contentType(ContentType.Application.Json)
                    setBody(payload)
                }
                method = HttpMethod.Post
            }
            val response = HttpStatement(builder, api.client).execute()
            // The body is read as a string and discarded; only success matters.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Deletes one feedback entry; the flow matches deleteComment except that the reply is read
     * with body<String>.
     */
    suspend fun deleteFeedback(id: Int): Result<Unit> =
        try {
            val path = "$base/feedback/$id"
            val requestUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(requestUrl)
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, api.client).execute()
            // The body is read as a string and discarded; only success matters.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun getBlog(): Result<List<BlogItem>> =
        try {
            val path = "$base/blog"
            // params is empty, so the loop below adds nothing and the request URL is just the blog
            // path.
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // A missing type falls back to null so the body is read by class only
            val info = TypeInfo(List::class, runCatching { typeOf<List<BlogItem>>() }.getOrNull())
            // The cast to List<BlogItem> trusts the decoder for the element type; a null body
            // makes the cast throw and yields a failure.
            Result.success(handled.call.bodyNullable(info) as List<BlogItem>)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * Loads one post's full BlogDetail by id, with the same explicit TypeInfo read as getBlog.
     */
    suspend fun getBlogPost(id: Int): Result<BlogDetail> =
        try {
            val path = "$base/blog/$id"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // For a non-generic class like BlogDetail the class alone and the full type describe
            // the same thing, so the fallback to null changes nothing here.
            val info = TypeInfo(BlogDetail::class, runCatching { typeOf<BlogDetail>() }.getOrNull())
            Result.success(handled.call.bodyNullable(info) as BlogDetail)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

    suspend fun deleteBlogPost(id: Int): Result<Unit> = try {
        // client is only a local alias of api; the request still goes through api.client and
        // api.handleResponse.
        val client = api
        val target = ApiConfig.resolveUrl("$base/blog/$id")
        val builder = HttpRequestBuilder().apply {
            url(target)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        val response = HttpStatement(builder, client.client).execute()
        // The body is read as a String but its contents are not used.
        client.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Creates a blog post, or updates it when [id] is positive, sending the fields
     * and the optional [image] as a multipart form.
     */
    suspend fun saveBlogPost(id: Int?, post: BlogDetail, image: PickedFile?): Result<Unit> = try {
        // Optional texts are sent as empty strings instead of being left out, so the form always
        // carries each of these keys; titleTk is sent as it is and isPublished as "true" or
        // "false".
        val fields = listOf(
            "titleTk" to post.titleTk,
            "titleRu" to (post.titleRu ?: ""),
            "summaryTk" to (post.summaryTk ?: ""),
            "summaryRu" to (post.summaryRu ?: ""),
            "contentTk" to (post.contentTk ?: ""),
            "contentRu" to (post.contentRu ?: ""),
            "authorName" to (post.authorName ?: ""),
            "isPublished" to post.isPublished.toString(),
        ) + listOfNotNull(
            post.publishedAt?.takeIf { it.isNotBlank() }?.let { "publishedAt" to it },
        )
        // Without an image the file list is empty and only text fields are sent; with one, the
        // bytes go as part "image".
        val files = image?.let { listOf(FilePart("image", it.name, it.bytes, it.mimeType)) } ?: emptyList()
        // id 5 gives ".../blog/5" and PUT; id null, 0 or -1 gives ".../blog" and POST, so
        // non-positive ids are treated as new posts.
        val path = if (id != null && id > 0) "$base/blog/$id" else "$base/blog"
        // isUpdate repeats the path's test, so the chosen path and method always agree.
        val isUpdate = id != null && id > 0
        val resp = api.client.submitFormWithBinaryData(
            url = ApiConfig.resolveUrl(path),
            formData = formData {
                // Text fields go first, then any file part; a publishedAt that is null, empty or
                // only spaces was dropped above and is not sent.
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { part ->
                    append(
                        part.partName,
                        part.bytes,
                        Headers.build {
                            append(HttpHeaders.ContentType, part.mimeType)
                            append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                        },
                    )
                }
            },
        ) {
            // The method set here replaces the POST that submitFormWithBinaryData starts from, so
            // updates go out as PUT.
            method = if (isUpdate) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(resp).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Upload a blog image. Returns the hosted URL. */
    suspend fun uploadBlogImage(file: PickedFile): Result<String> = try {
        val client = api
        val resolved = ApiConfig.resolveUrl("$base/blog/upload-image")
        val files = listOf(
            FilePart("file", file.name, file.bytes, file.mimeType),
        )
        // No plain fields go with this upload, so the form holds only the "file" part.
        val fields = emptyList<Pair<String, String>>()
        // Plain fields first, then each file with its own content type and file name.
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { part ->
                append(part.partName, part.bytes, Headers.build {
                    append(HttpHeaders.ContentType, part.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${part.fileName}\"")
                })
            }
        }
        // Here the multipart body is wrapped in MultiPartFormDataContent on a plain builder; the
        // order of these steps doesn't matter because nothing is sent before execute.
        val builder = HttpRequestBuilder().apply {
            method = HttpMethod.Post
            setBody(MultiPartFormDataContent(parts))
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
        }
        val response = HttpStatement(builder, client.client).execute()
        // The reply is decoded into UploadedImage and only its url field is passed back to the
        // caller.
        val uploaded: UploadedImage = client.handleResponse(response).body()
        Result.success(uploaded.url)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** List registrations. */
    suspend fun getRegistrations(type: String?, unread: Boolean): Result<RegistrationsResponse> = try {
        val client = api
        // type may be null and is then left out, while unread is always sent; with type null and
        // unread true the query is just unread=true.
        val params = mapOf("type" to type, "unread" to unread)
        val resolved = ApiConfig.resolveUrl("$base/registrations")
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            // Null parameters are left out of the query.
            params.forEach { (key, value) ->
                if (value != null) url.parameters.append(key, value.toString())
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, client.client).execute()
        // The handled response is decoded into RegistrationsResponse through the declared variable
        // type.
        val registrations: RegistrationsResponse = client.handleResponse(response).body()
        Result.success(registrations)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Marks one registration as read by POSTing an empty JSON map; body is non-null, so the JSON
     * branch always runs.
     */
    suspend fun markRegistrationRead(id: Int): Result<Unit> {
        return try {
            val body: Any? = emptyMap<String, Any>()
            // post fixes the method, so the block only sets headers and the body.
            val response = api.client.post(ApiConfig.resolveUrl("$base/registrations/$id/mark-read")) {
                header(HttpHeaders.Accept, "application/json")
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            }
            // The response text is read but not used.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes a registration with Ktor's delete helper on api.client, then reads and discards the
     * reply text.
     */
    suspend fun deleteRegistration(id: Int): Result<Unit> {
        return try {
            val response = api.client.delete(ApiConfig.resolveUrl("$base/registrations/$id")) {
                header(HttpHeaders.Accept, "application/json")
            }
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Changes a registration's status with a JSON PUT; a null note is sent as an empty string, so
     * note is always in the body.
     */
    suspend fun updateRegistrationStatus(id: Int, status: String, note: String?): Result<Unit> {
        return try {
            val body: Any = RegistrationStatusRequest(status, note.orEmpty())
            val url = ApiConfig.resolveUrl("$base/registrations/$id/status")
            // request starts from GET by default, so the PUT assignment inside the block is what
            // makes this an update.
            val response = api.client.request {
                url(url)
                header(HttpHeaders.Accept, "application/json")
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
                method = HttpMethod.Put
            }
            // The response body is read and discarded; only success matters here.
            api.handleResponse(response).body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lists site events; the empty params map contributes no query, so only the path is requested.
     */
    suspend fun getSiteEvents(): Result<List<SiteEventItem>> {
        return try {
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl("$base/siteevents")
            val response = api.client.request {
                url(url)
                for ((key, value) in params) {
                    if (value != null) {
                        this.url.parameters.append(key, value.toString())
                    }
                }
                header(HttpHeaders.Accept, "application/json")
                method = HttpMethod.Get
            }
            val data = api.handleResponse(response).body<List<SiteEventItem>>()
            Result.success(data)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Query parameters with a null value are left out of the request.
    private suspend inline fun <reified T> ApiClient.get(path: String, params: Map<String, Any?> = emptyMap()): T =
        handleResponse(client.request { url(ApiConfig.resolveUrl(path)); params.forEach { (k, v) -> if (v != null) url.parameters.append(k, v.toString()) }; header(HttpHeaders.Accept, "application/json"); method = HttpMethod.Get }).body<T>()

    /**
     * Private shorthand for a DELETE whose handled body is decoded as T; the reified T lets
     * body<T>() see the real type at each call site.
     */
    private suspend inline fun <reified T> ApiClient.delete(path: String): T =
        handleResponse(client.request { url(ApiConfig.resolveUrl(path)); header(HttpHeaders.Accept, "application/json"); method = HttpMethod.Delete }).body<T>()

    /**
     * Loads one site event through the private ApiClient.get helper, which sets the Accept header
     * and runs handleResponse before decoding.
     */
    suspend fun getSiteEvent(id: Int): Result<SiteEventItem> = try {
        Result.success(api.get<SiteEventItem>("$base/siteevents/$id"))
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * delete<String> reads the reply as text, which is then dropped.
     */
    suspend fun deleteSiteEvent(id: Int): Result<Unit> = try {
        api.delete<String>("$base/siteevents/$id")
        Result.success(Unit)
    } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    // ---- Site Events ----

    suspend fun saveSiteEvent(
        id: Int?,
        e: SiteEventItem,
        eventDateIso: String,
        image: PickedFile?
    ): Result<Unit> = try {
        // Null optional texts become empty strings; eventDate comes from eventDateIso rather than
        // from e, so the caller supplies the formatted date string.
        val fields = buildList<Pair<String, String>> {
            add("titleTk" to e.titleTk)
            add("titleRu" to (e.titleRu ?: ""))
            add("descriptionTk" to (e.descriptionTk ?: ""))
            add("descriptionRu" to (e.descriptionRu ?: ""))
            add("locationTk" to (e.locationTk ?: ""))
            add("locationRu" to (e.locationRu ?: ""))
            add("eventDate" to eventDateIso)
            add("isPublished" to e.isPublished.toString())
        }
        // A picked image is sent as part "image"; without one, only the text fields go out.
        val files = image?.let {
            listOf(FilePart(partName = "image", fileName = it.name, bytes = it.bytes, mimeType = it.mimeType))
        } ?: emptyList()
        // An existing event (positive id) is updated with PUT, a new one is created with POST
        val isUpdate = id != null && id > 0
        val resolved = ApiConfig.resolveUrl(
            if (isUpdate) "$base/siteevents/$id" else "$base/siteevents"
        )
        // No url argument is passed here, so the address comes from url(resolved) in the block,
        // where the method also replaces the default POST for updates.
        val response = api.client.submitFormWithBinaryData(
            formData = formData {
                fields.forEach { (key, value) -> append(key, value) }
                files.forEach { file ->
                    append(file.partName, file.bytes, Headers.build {
                        append(HttpHeaders.ContentType, file.mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                    })
                }
            }
        ) {
            url(resolved)
            method = if (isUpdate) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (ex: CancellationException) {
        throw ex
    } catch (ex: Exception) {
        Result.failure(ex)
    }

    /**
     * Lists test results; params is empty, so the query stays bare.
     */
    suspend fun getTestResults(): Result<List<TestResultItem>> {
        return try {
            val path = "$base/testresults"
            val params = emptyMap<String, Any?>()
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            // Only non-null parameters are added to the query string
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val rawResponse = HttpStatement(builder, api.client).execute()
            val response = api.handleResponse(rawResponse)
            Result.success(response.body<List<TestResultItem>>())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Deletes one test result by id with a hand-built DELETE.
     */
    suspend fun deleteTestResult(id: Int): Result<Unit> {
        return try {
            val path = "$base/testresults/$id"
            val url = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder()
            builder.url(url)
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Delete
            val rawResponse = HttpStatement(builder, api.client).execute()
            val response = api.handleResponse(rawResponse)
            // The text is read only so that an error while reading surfaces as Result.failure.
            response.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Lists video subjects; the empty query map adds no parameters.
     */
    suspend fun getVideoSubjects(): Result<List<VideoSubject>> = try {
        val path = "$base/videos/subjects"
        val query = emptyMap<String, Any?>()
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val response = api.client.request {
            url(resolvedUrl)
            // Only non-null query values are sent as parameters
            for ((key, value) in query) {
                if (value != null) {
                    this.url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        Result.success(api.handleResponse(response).body<List<VideoSubject>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Unlike the other save methods, the path carries no id and the method is always POST; the
     * whole req is the JSON body.
     */
    suspend fun saveVideoSubject(req: SaveVideoSubjectRequest): Result<Unit> = try {
        val path = "$base/videos/subjects"
        val resolvedUrl = ApiConfig.resolveUrl(path)
        val body: Any? = req
        val response = api.client.request {
            url(resolvedUrl)
            header(HttpHeaders.Accept, "application/json")
            if (body != null) {
                contentType(ContentType.Application.Json)
                setBody<Any>(body)
            }
            method = HttpMethod.Post
        }
        // The response body is read as plain text and discarded
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * Deletes a video subject by id with a hand-built DELETE and discards the reply text.
     */
    suspend fun deleteVideoSubject(id: Int): Result<Unit> = try {
        val path = "$base/videos/subjects/$id"
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Delete
        }
        val response = HttpStatement(builder, api.client).execute()
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * subjectId defaults to null, which keeps the filter out of the query; subjectId 3 adds
     * subjectId=3.
     */
    suspend fun getVideos(subjectId: Int? = null): Result<List<VideoItem>> = try {
        val path = "$base/videos"
        val query = mapOf("subjectId" to subjectId)
        val resolved = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder().apply {
            url(resolved)
            // Only parameters with a value are sent.
            for ((key, value) in query) {
                if (value != null) {
                    url.parameters.append(key, value.toString())
                }
            }
            header(HttpHeaders.Accept, "application/json")
            method = HttpMethod.Get
        }
        val response = HttpStatement(builder, api.client).execute()
        Result.success(api.handleResponse(response).body<List<VideoItem>>())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Videos
    suspend fun deleteVideo(id: Int): Result<Unit> = try {
        // accept adds the same JSON Accept header that the other methods set by name.
        api.client.delete(ApiConfig.resolveUrl("$base/videos/$id")) {
            accept(ContentType.Application.Json)
        }.let {
            // The response body must be present as a string
            val _required: String = api.handleResponse(it).body()
            Result.success(Unit)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Upload a video chunk via multipart: fields uploadId, offset, fileName; file chunk
    suspend fun uploadVideoChunk(uploadId: String, offset: Long, fileName: String, bytes: ByteArray): Result<Unit> = try {
        // offset is sent as its decimal text, so 1048576 becomes "1048576"; these three text
        // fields come before the chunk part in the form.
        val fields = listOf(
            "uploadId" to uploadId,
            "offset" to offset.toString(),
            "fileName" to fileName,
        )
        // Each chunk goes as part "chunk" with the fixed name "chunk.bin" and type
        // application/octet-stream, while the real file name travels in the fileName field.
        val files = listOf(FilePart("chunk", "chunk.bin", bytes, "application/octet-stream"))
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { file ->
                append(file.partName, file.bytes, Headers.build {
                    append(HttpHeaders.ContentType, file.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                })
            }
        }
        // The multipart body is set on a plain post, and the handled reply must decode as a String
        // for the call to count as a success.
        api.client.post(ApiConfig.resolveUrl("$base/videos/chunk")) {
            setBody(MultiPartFormDataContent(parts))
            accept(ContentType.Application.Json)
        }.let { val _ok: String = api.handleResponse(it).body() }
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /** Aborts an in-progress chunked video upload. */
    suspend fun abortVideoUpload(uploadId: String): Result<Unit> = try {
        // Sends DELETE to the chunk path keyed by uploadId, then reads and ignores the reply.
        val response = api.client.delete(ApiConfig.resolveUrl("$base/videos/chunk/$uploadId")) {
            header(HttpHeaders.Accept, "application/json")
        }
        // The response body is read but not used.
        api.handleResponse(response).body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    // Creates a video, or updates it when id is positive, as a multipart request and returns the server's message.
    suspend fun saveVideo(id: Int?, v: VideoItem, uploadId: String?, originalFileName: String?, poster: PickedFile?): Result<String?> = try {
        // A mutable list, so the upload fields can be appended below; a null subjectId is sent as
        // "0" and nullable texts as empty strings.
        val fields = mutableListOf(
            "titleTk" to v.titleTk,
            "titleRu" to (v.titleRu ?: ""),
            "descriptionTk" to (v.descriptionTk ?: ""),
            "descriptionRu" to (v.descriptionRu ?: ""),
            "subjectId" to (v.subjectId ?: 0).toString(),
            "sortOrder" to v.sortOrder.toString(),
            "isPublished" to v.isPublished.toString()
        )
        // The upload reference is attached only when both uploadId and originalFileName are given;
        // if either is null, neither field is sent.
        if (uploadId != null && originalFileName != null) {
            fields += "uploadId" to uploadId
            fields += "originalFileName" to originalFileName
        }
        // An optional poster image becomes part "poster"; with none, the form has only text
        // fields.
        val files = poster?.let { listOf(FilePart("poster", it.name, it.bytes, it.mimeType)) } ?: emptyList()
        // A positive id targets ".../videos/{id}" and counts as an edit; null or a non-positive id
        // goes to ".../videos" as a new video.
        val path = if (id != null && id > 0) "$base/videos/$id" else "$base/videos"
        val isEdit = id != null && id > 0
        val url = ApiConfig.resolveUrl(path)
        val parts = formData {
            fields.forEach { (key, value) -> append(key, value) }
            files.forEach { file ->
                append(file.partName, file.bytes, Headers.build {
                    append(HttpHeaders.ContentType, file.mimeType)
                    append(HttpHeaders.ContentDisposition, "filename=\"${file.fileName}\"")
                })
            }
        }
        // post presets POST, but the method assigned inside the block overrides it, so edits still
        // go as PUT.
        val response = api.client.post {
            setBody(MultiPartFormDataContent(parts))
            url(url)
            method = if (isEdit) HttpMethod.Put else HttpMethod.Post
            header(HttpHeaders.Accept, "application/json")
        }
        // The reply text is handed to api.messageOf, and its result, which may be null, becomes
        // the success value.
        Result.success(api.messageOf(api.handleResponse(response).body<String>()))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    suspend fun getLocalization(q: String?, category: String, missing: Boolean): Result<LocalizationResponse> =
        try {
            // A null or blank q becomes null and is left out, while category and missing are
            // always sent; q "  " with category "ui" and missing false gives
            // category=ui&missing=false.
            val params = mapOf(
                "q" to q?.takeIf { it.isNotBlank() },
                "category" to category,
                "missing" to missing,
            )
            val resolved = ApiConfig.resolveUrl("$base/localization")
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            // Only non-null parameters are sent.
            for ((key, value) in params) {
                if (value != null) {
                    builder.url.parameters.append(key, value.toString())
                }
            }
            builder.header(HttpHeaders.Accept, "application/json")
            builder.method = HttpMethod.Get
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            Result.success(res.body<LocalizationResponse>())
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * POSTs req as JSON to the localization collection; body is non-null, so the content type and
     * body are always set.
     */
    suspend fun saveLocalization(req: SaveLocalizationRequest): Result<Unit> =
        try {
            val resolved = ApiConfig.resolveUrl("$base/localization")
            val builder = HttpRequestBuilder()
            builder.url(resolved)
            builder.header(HttpHeaders.Accept, "application/json")
            val body: Any? = req
            if (body != null) {
                builder.contentType(ContentType.Application.Json)
                builder.setBody(body)
            }
            builder.method = HttpMethod.Post
            val response = HttpStatement(builder, api.client).execute()
            val res = api.handleResponse(response)
            // The response body is read as text and discarded.
            res.body<String>()
            Result.success(Unit)
        } catch (e: CancellationException) { throw e } catch (e: Exception) { Result.failure(e) }

    /**
     * Deletes one localization entry by id with a hand-built DELETE.
     */
    suspend fun deleteLocalization(id: Int): Result<Unit> = try {
        val path = "$base/localization/$id"
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        builder.method = HttpMethod.Delete
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        // The body is read but not used; reading it fails on a null body.
        response.body<String>()
        Result.success(Unit)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * format "zip" downloads the archive; any other value is read as "json-" plus a language, so
     * "json-ru" sends lang=ru with fallback name "localization-ru.json", and a value without the
     * prefix is used whole as lang.
     */
    suspend fun exportLocalization(format: String): Result<DownloadedFile> = try {
        Result.success(
            if (format == "zip") {
                // The path and fallbackName are passed to api.download, whose DownloadedFile
                // becomes the success value.
                api.download("$base/localization/export-zip", fallbackName = "SharedResources.zip")
            } else {
                val lang = format.removePrefix("json-")
                api.download(
                    "$base/localization/export-json",
                    queryParams = mapOf("lang" to lang),
                    fallbackName = "localization-$lang.json",
                )
            }
        )
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }

    /**
     * POSTs an empty JSON map to the sync endpoint and returns whatever api.messageOf yields for
     * the reply text.
     */
    suspend fun syncResx(): Result<String?> = try {
        val path = "$base/localization/sync-resx"
        val payload: Any? = emptyMap<String, String>()
        val url = ApiConfig.resolveUrl(path)
        val builder = HttpRequestBuilder()
        builder.url(url)
        builder.header(HttpHeaders.Accept, "application/json")
        if (payload != null) {
            builder.contentType(ContentType.Application.Json)
            builder.setBody(payload)
        }
        builder.method = HttpMethod.Post
        // handleResponse is applied before the body is read, and the text read here is what
        // messageOf receives.
        val response = api.handleResponse(HttpStatement(builder, api.client).execute())
        val raw = response.body<String>()
        Result.success(api.messageOf(raw))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.failure(e)
    }
}
