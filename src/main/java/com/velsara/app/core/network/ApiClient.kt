/*
 * Wraps a Ktor HttpClient for a JSON web API. Each typed helper resolves a path through ApiConfig,
 * sends the request and passes the response through handleResponse. handleResponse turns error
 * statuses and login-page HTML into ApiError exceptions before the body is deserialized into the
 * caller's reified type. The client is built lazily on first use, with cookies kept in
 * cookieStorage and the same Json settings used for request bodies and error parsing.
 * Authentication failures other than the two missing-password codes emit on unauthorizedEvents and
 * then throw, while download applies its own status checks and returns raw bytes.
 */
package com.velsara.app.core.network

import com.velsara.app.core.files.DownloadedFile
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.cookies.HttpCookies
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.accept
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.put
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readRawBytes
import io.ktor.client.statement.request
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.http.decodeURLQueryComponent
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * When clientProvider is given, its client replaces the built-in one entirely, so none of the
 * plugins configured below are installed on it.
 */
class ApiClient(
    val cookieStorage: PersistentCookieStorage = PersistentCookieStorage(),
    private val clientProvider: (() -> HttpClient)? = null
) {
    /**
     * With explicitNulls off, null properties are left out when encoding, and absent nullable
     * fields decode as null. ignoreUnknownKeys lets responses carry fields the models lack.
     */
    val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        encodeDefaults = true
    }

    /**
     * With no replay and one extra buffer slot, tryEmit never suspends. An event sent with no
     * collector is lost, and one sent while a slow collector still holds the slot is dropped.
     */
    private val _unauthorizedEvents = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val unauthorizedEvents: SharedFlow<Unit> = _unauthorizedEvents.asSharedFlow()

    /**
     * Built on first access, so cookieStorage and ApiConfig.isDebug are read once, and later
     * changes to isDebug have no effect on this client.
     */
    val client: HttpClient by lazy {
        clientProvider?.invoke() ?: HttpClient {
            install(ContentNegotiation) { json(json) }
            install(HttpCookies) { storage = cookieStorage }
            if (ApiConfig.isDebug) {
                install(Logging) {
                    logger = object : Logger {
                        override fun log(message: String) {
                            println("[DzHttp] $message")
                        }
                    }
                    level = LogLevel.INFO
                    // Masks the values of Cookie and Set-Cookie in anything the logger prints, so
                    // session cookies do not reach stdout.
                    sanitizeHeader { h ->
                        h.equals(HttpHeaders.Cookie, ignoreCase = true) || h.equals(HttpHeaders.SetCookie, ignoreCase = true)
                    }
                }
            }
        }
    }

    /**
     * Returns (code, message) from an error body, trying message, then error, then the errors map,
     * then title. For example, {"code":"X","errors":{"Email":["bad","taken"]}} yields ("X", "bad;
     * taken"). A bare JSON string "oops" yields (null, "oops"). Blank text, invalid JSON, a
     * top-level array or a non-primitive code all yield (null, null) through the catch.
     */
    private fun extractCodeAndMessage(text: String): Pair<String?, String?> {
        if (text.isBlank()) return null to null
        return try {
            val el = json.parseToJsonElement(text)
            if (el is JsonPrimitive) {
                return null to el.content
            }
            val obj = el.jsonObject
            val code = obj["code"]?.jsonPrimitive?.content
            val message = obj["message"]?.jsonPrimitive?.content 
                ?: obj["error"]?.jsonPrimitive?.content
                ?: obj["errors"]?.let { errorsEl ->
                    if (errorsEl is JsonObject) {
                        // Only array values are collected, so an errors object whose values are
                        // all non-arrays gives an empty string rather than null, and title is then
                        // never consulted.
                        errorsEl.values.flatMap { values ->
                            if (values is JsonArray) {
                                values.map { it.jsonPrimitive.content }
                            } else {
                                emptyList<String>()
                            }
                        }.joinToString("; ")
                    } else {
                        null
                    }
                }
                ?: obj["title"]?.jsonPrimitive?.content
            code to message
        } catch (e: Exception) {
            null to null
        }
    }

    /**
     * Checks run in a fixed order: 401, 423, 403, 404, any other non-2xx status, then login-page
     * HTML on success. The first match throws. Otherwise the same response is returned for the
     * caller to deserialize.
     */
    suspend fun handleResponse(response: HttpResponse): HttpResponse {
        val status = response.status
        
        if (status == HttpStatusCode.Unauthorized) {
            val text = try { response.bodyAsText() } catch (e: Exception) { "" }
            val (code, msg) = extractCodeAndMessage(text)
            // The two password codes throw without emitting on unauthorizedEvents, so only a plain
            // 401 signals a lost session.
            when (code) {
                "PASSWORD_NOT_SET" -> throw ApiError.PasswordNotSet(msg?.takeIf { it.isNotBlank() } ?: "Hasabyňyz üçin açar sözi entäk döredilmedik.")
                "PARENT_PASSWORD_NOT_SET" -> throw ApiError.ParentPasswordNotSet(msg?.takeIf { it.isNotBlank() } ?: "Ene-ata hasabyňyz üçin açar sözi entäk döredilmedik.")
                else -> {
                    _unauthorizedEvents.tryEmit(Unit)
                    throw ApiError.Unauthorized
                }
            }
        }
        
        if (status.value == 423) {
            throw ApiError.Locked
        }
        
        // The body is ignored here, so any server-side explanation of a 403 is discarded.
        if (status == HttpStatusCode.Forbidden) {
            throw ApiError.Forbidden("Access denied: You do not have permission for this action.")
        }

        if (status == HttpStatusCode.NotFound) {
            val text = try { response.bodyAsText() } catch (e: Exception) { "" }
            val message = extractCodeAndMessage(text).second
            throw ApiError.NotFound(message?.takeIf { it.isNotBlank() } ?: "Tapylmady (404)")
        }

        if (status.value !in 200..299) {
            var msg = ""
            try { msg = response.bodyAsText() } catch (e: Exception) {}
            val extracted = extractCodeAndMessage(msg).second
            // Prefers the parsed message, then the raw body, then the status. A 500 with an empty
            // body gives "Request failed with status 500". A 502 with a non-JSON HTML page uses
            // that HTML text as the message.
            throw ApiError.Server((extracted ?: msg).ifBlank { "Request failed with status ${status.value}" })
        }

        // A successful HTML response showing the login page means the session has expired.
        val contentType = response.contentType()?.toString().orEmpty()
        // A substring match, so "text/html; charset=utf-8" also counts as HTML.
        val isHtml = contentType.contains("text/html")
        if (isHtml) {
            val htmlText = response.bodyAsText()
            val looksLikeLogin =
                htmlText.contains("/Identity/Account/Login") ||
                    htmlText.contains("id=\"login-email\"") ||
                    htmlText.contains("__RequestVerificationToken")
            // Any one of the three markers is enough. HTML pages without them pass through as
            // successful responses.
            if (looksLikeLogin) {
                _unauthorizedEvents.tryEmit(Unit)
                throw ApiError.Unauthorized
            }
        }

        return response
    }

    /**
     * Public inline functions may only use public members, which is why client and handleResponse
     * are public. Null query values are skipped and others are stringified, so mapOf("page" to 2,
     * "q" to null) sends only page=2.
     */
    suspend inline fun <reified T> get(
        path: String,
        queryParams: Map<String, Any?> = emptyMap()
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.request(url) {
            queryParams.forEach { (k, v) ->
                if (v != null) parameter(k, v.toString())
            }
            accept(ContentType.Application.Json)
        }
        return handleResponse(response).body()
    }

    /**
     * A null body sends no payload and no Content-Type. A non-null body is serialized by the
     * installed JSON content negotiation. put, patch and delete below follow the same pattern.
     */
    suspend inline fun <reified T> post(
        path: String,
        body: Any? = null
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.post(url) {
            accept(ContentType.Application.Json)
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }
        return handleResponse(response).body()
    }

    suspend inline fun <reified T> put(
        path: String,
        body: Any? = null
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.put(url) {
            accept(ContentType.Application.Json)
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }
        return handleResponse(response).body()
    }

    suspend inline fun <reified T> patch(
        path: String,
        body: Any? = null
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.patch(url) {
            accept(ContentType.Application.Json)
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }
        return handleResponse(response).body()
    }

    /**
     * A body is allowed on DELETE here, sent as JSON the same way as in post.
     */
    suspend inline fun <reified T> delete(
        path: String,
        body: Any? = null
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.delete(url) {
            accept(ContentType.Application.Json)
            body?.let {
                contentType(ContentType.Application.Json)
                setBody(it)
            }
        }
        return handleResponse(response).body()
    }

    /**
     * Sent as POST. Unlike the other helpers, no Accept header is set. Extra fields are appended
     * before the file part, so they precede it in the multipart body.
     */
    suspend inline fun <reified T> uploadFile(
        path: String,
        fileName: String,
        fileBytes: ByteArray,
        mimeType: String = "image/jpeg",
        partName: String = "file",
        extraFields: Map<String, String> = emptyMap()
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.submitFormWithBinaryData(
            url = url,
            formData = formData {
                extraFields.forEach { (k, v) ->
                    append(k, v)
                }
                append(
                    partName,
                    fileBytes,
                    Headers.build {
                        append(HttpHeaders.ContentType, mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                    }
                )
            }
        )
        return handleResponse(response).body()
    }

    suspend inline fun <reified T> submitMultipart(
        path: String,
        isPut: Boolean = false,
        fields: Map<String, String> = emptyMap(),
        fileBytes: ByteArray? = null,
        fileName: String? = null,
        filePartName: String = "avatarImage",
        mimeType: String = "image/jpeg"
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.submitFormWithBinaryData(
            url = url,
            formData = formData {
                fields.forEach { (k, v) -> append(k, v) }
                // The file part is added only when both bytes and name are present. Otherwise the
                // request carries text fields alone.
                if (fileBytes != null && fileName != null) {
                    append(filePartName, fileBytes, Headers.build {
                        append(HttpHeaders.ContentType, mimeType)
                        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
                    })
                }
            }
        ) {
            // Overrides the default POST method of submitFormWithBinaryData when isPut is set.
            method = if (isPut) HttpMethod.Put else HttpMethod.Post
            accept(ContentType.Application.Json)
        }
        return handleResponse(response).body()
    }

    /**
     * Does not go through handleResponse, so error bodies are never parsed, and the messages are
     * fixed per status.
     */
    suspend fun download(
        path: String,
        queryParams: Map<String, Any?> = emptyMap(),
        fallbackName: String = "file"
    ): DownloadedFile {
        val url = ApiConfig.resolveUrl(path)
        val response = client.get(url) {
            queryParams.forEach { (k, v) ->
                if (v != null) parameter(k, v.toString())
            }
        }
        val status = response.status
        // response.request.url is the final URL after any redirect, so a download that ends on the
        // login page is treated as a 401.
        if (status == HttpStatusCode.Unauthorized || response.request.url.encodedPath.contains("/Identity/Account/Login")) {
            _unauthorizedEvents.tryEmit(Unit)
            throw ApiError.Unauthorized
        }
        if (status == HttpStatusCode.Forbidden) {
            throw ApiError.Forbidden("Rugsat berilmedi")
        }
        if (status == HttpStatusCode.NotFound) {
            throw ApiError.NotFound("Tapylmady (404)")
        }
        if (status.value !in 200..299) {
            throw ApiError.Server("Ýükläp bolmady (${status.value})")
        }

        val contentDisposition = response.headers[HttpHeaders.ContentDisposition].orEmpty()
        // The UTF-8 encoded filename* form is tried first and percent-decoded, then the plain
        // filename form. For example, filename="a b.pdf"; filename*=UTF-8''a%20b.pdf gives "a
        // b.pdf" from the first pattern. filename=report.xlsx gives "report.xlsx". With neither
        // present, fallbackName is used.
        val fileName = Regex("""filename\*=UTF-8''([^;]+)""")
            .find(contentDisposition)
            ?.groupValues
            ?.getOrNull(1)
            ?.decodeUrlPart()
            ?: Regex("""filename="?([^";]+)"?""")
                .find(contentDisposition)
                ?.groupValues
                ?.getOrNull(1)
            ?: fallbackName

        // The whole body is read into memory. mime stays null when the response has no
        // Content-Type.
        val bytes = response.readRawBytes()
        val mime = response.contentType()?.toString()
        return DownloadedFile(bytes = bytes, fileName = fileName, contentType = mime)
    }

    /**
     * A malformed percent escape makes decoding throw, and the undecoded text is kept instead.
     */
    private fun String.decodeUrlPart(): String = try {
        decodeURLQueryComponent()
    } catch (e: Exception) {
        this
    }

    /**
     * Takes fields as a list of pairs, so keys may repeat. Fields and files are appended in list
     * order, fields first, and any number of file parts may share or differ in part name.
     */
    suspend inline fun <reified T> multipart(
        path: String,
        isPut: Boolean = false,
        fields: List<Pair<String, String>> = emptyList(),
        files: List<FilePart> = emptyList(),
    ): T {
        val url = ApiConfig.resolveUrl(path)
        val response = client.submitFormWithBinaryData(
            url = url,
            formData = formData {
                fields.forEach { (k, v) -> append(k, v) }
                files.forEach { f ->
                    append(
                        f.partName,
                        f.bytes,
                        Headers.build {
                            append(HttpHeaders.ContentType, f.mimeType)
                            append(HttpHeaders.ContentDisposition, "filename=\"${f.fileName}\"")
                        }
                    )
                }
            }
        ) {
            method = if (isPut) HttpMethod.Put else HttpMethod.Post
            accept(ContentType.Application.Json)
        }
        return handleResponse(response).body()
    }
}

/**
 * Reads only a top-level "message" string. It does not fall back the way extractCodeAndMessage
 * does. Non-object JSON, invalid text, a missing key and a JSON null all give null.
 */
fun ApiClient.messageOf(raw: String): String? = try {
    val el = json.parseToJsonElement(raw) as? JsonObject
    (el?.get("message") as? JsonPrimitive)?.contentOrNull
} catch (_: Exception) {
    null
}
