// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/cms/* — the site content (CMS) back office, and /uploads/cms/* serving its files.
package standin

import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.content.PartData
import io.ktor.http.content.forEachPart
import io.ktor.server.application.ApplicationCall
import io.ktor.server.request.receive
import io.ktor.server.request.receiveMultipart
import io.ktor.server.response.header
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.routing.Route
import io.ktor.server.routing.delete
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.put
import io.ktor.server.routing.route
import io.ktor.utils.io.toByteArray
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@Serializable
data class CmsImageDto(val id: Int, val titleTk: String?, val titleRu: String?, val imageUrl: String, val sortOrder: Int, val isVisible: Boolean)

@Serializable
data class UpdateImageBody(val titleTk: String, val titleRu: String, val sortOrder: Int, val isVisible: Boolean)

@Serializable
data class CmsCommentDto(val id: Int, val author: String, val email: String?, val ip: String?, val content: String, val postId: Int, val postTitle: String?, val date: String, val isApproved: Boolean)

@Serializable
data class CmsCommentsDto(val items: List<CmsCommentDto>, val pendingCount: Int, val allCount: Int)

@Serializable
data class CmsFeedbackDto(val items: List<CmsFeedback>, val unreadCount: Int, val allCount: Int)

@Serializable
data class CmsBlogItemDto(
    val id: Int, val title: String, val titleTk: String, val titleRu: String?, val imageUrl: String?, val publishedDate: String?,
    val isPublished: Boolean, val views: Int, val commentsCount: Int, val pendingComments: Int,
)

@Serializable
data class UploadedUrl(val url: String)

@Serializable
data class RegistrationCountsDto(val all: Int, val unread: Int, val byType: Map<String, Int>)

@Serializable
data class CmsRegistrationsDto(val items: List<CmsRegistration>, val counts: RegistrationCountsDto)

@Serializable
data class RegistrationStatusBody(val status: String, val note: String)

@Serializable
data class CmsEventDto(
    val id: Int, val titleTk: String, val titleRu: String?, val descriptionTk: String?, val descriptionRu: String?,
    val locationTk: String?, val locationRu: String?, val eventDate: String, val eventDateRaw: String, val imageUrl: String?, val isPublished: Boolean,
)

@Serializable
data class CmsVideoDto(
    val id: Int, val titleTk: String, val titleRu: String?, val descriptionTk: String?, val descriptionRu: String?, val subjectId: Int?,
    val subject: String?, val posterUrl: String?, val videoUrl: String?, val sizeBytes: Long, val sortOrder: Int, val viewCount: Int, val isPublished: Boolean,
)

@Serializable
data class CmsVideoSubjectDto(val id: Int, val titleTk: String, val titleRu: String?, val sortOrder: Int, val videoCount: Int)

@Serializable
data class VideoSubjectBody(val id: Int? = null, val titleTk: String, val titleRu: String = "", val sortOrder: Int = 0)

@Serializable
data class CmsLocalizationDto(val items: List<CmsTranslation>, val totalCount: Int, val missingRuCount: Int, val missingTkCount: Int, val categories: List<String>)

@Serializable
data class TranslationBody(val id: Int? = null, val key: String, val category: String, val valueTk: String, val valueRu: String)

/** A multipart form: its text fields and its files (field name → original file name, type and bytes). */
class Form(val fields: Map<String, String>, val files: Map<String, Triple<String, String, ByteArray>>) {
    fun text(name: String): String = fields[name].orEmpty()
    fun required(name: String): String = fields[name]?.takeIf { it.isNotBlank() } ?: throw ApiException(400, "REQUIRED", "$name is required")
    fun flag(name: String): Boolean = fields[name]?.toBooleanStrictOrNull() ?: throw ApiException(400, "BAD_REQUEST", "$name must be true or false")
}

suspend fun ApplicationCall.receiveForm(): Form {
    val fields = mutableMapOf<String, String>()
    val files = mutableMapOf<String, Triple<String, String, ByteArray>>()
    receiveMultipart(formFieldLimit = 64L * 1024 * 1024).forEachPart { part ->
        when (part) {
            is PartData.FormItem -> fields[part.name.orEmpty()] = part.value
            is PartData.FileItem -> files[part.name.orEmpty()] = Triple(
                part.originalFileName ?: "file", part.contentType?.toString() ?: "application/octet-stream", part.provider().toByteArray(),
            )
            else -> Unit
        }
        part.dispose()
    }
    return Form(fields, files)
}

private val dmy = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val dmyTime = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/** The signed-in staff member, who must have the SiteContent right. */
private fun ApplicationCall.requireSiteContent(store: Store): Account =
    requireKind(store, Kind.STAFF).also {
        if ("SiteContent" !in store.permissionsOf(it)) throw ApiException(403, "FORBIDDEN", "Not allowed for this account")
    }

private fun ApplicationCall.id(): Int = parameters["id"]?.toIntOrNull() ?: throw ApiException(400, "BAD_REQUEST", "Invalid id")

private fun notFound(): Nothing = throw ApiException(404, "NOT_FOUND", "Not found")

/** Replaces the element with [id] in [list] by [change] of it, or answers 404. */
private fun <T> MutableList<T>.update(id: Int, idOf: (T) -> Int, change: (T) -> T): T {
    val i = indexOfFirst { idOf(it) == id }.takeIf { it >= 0 } ?: notFound()
    return change(this[i]).also { this[i] = it }
}

private fun <T> MutableList<T>.remove(id: Int, idOf: (T) -> Int) {
    if (!removeIf { idOf(it) == id }) notFound()
}

private fun CmsData.videoDto(v: CmsVideo) = CmsVideoDto(
    v.id, v.titleTk, v.titleRu, v.descriptionTk, v.descriptionRu, v.subjectId, videoSubjects.firstOrNull { it.id == v.subjectId }?.titleTk,
    v.posterUrl, v.videoUrl, v.sizeBytes, v.sortOrder, v.viewCount, v.isPublished,
)

private fun CmsEvent.dto() = CmsEventDto(
    id, titleTk, titleRu, descriptionTk, descriptionRu, locationTk, locationRu, LocalDateTime.parse(eventDate).format(dmyTime), eventDate, imageUrl, isPublished,
)

/** The translations as one .resx file of [lang] ("tk" or "ru"). */
private fun CmsData.resxOf(lang: String): String = buildString {
    append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n")
    for (t in translations.sortedBy { it.key }) {
        val value = if (lang == "ru") t.valueRu else t.valueTk
        append("  <data name=\"").append(xmlEscape(t.key)).append("\" xml:space=\"preserve\"><value>").append(xmlEscape(value)).append("</value></data>\n")
    }
    append("</root>\n")
}

private fun xmlEscape(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

fun Route.cmsRoutes(store: Store) {
    val cms = store.cms

    get("/uploads/cms/{path...}") {
        val file = synchronized(cms) { cms.files[call.request.local.uri.substringBefore('?')] } ?: notFound()
        call.respondBytes(file.bytes, ContentType.parse(file.contentType))
    }

    route("/api/admin/cms") {
        // ---- Comments ----
        get("/comments") {
            call.requireSiteContent(store)
            val all = call.request.queryParameters["all"].toBoolean()
            val dto = synchronized(cms) {
                val shown = cms.comments.filter { all || !it.isApproved }.sortedByDescending { it.date }
                CmsCommentsDto(
                    shown.map { c -> CmsCommentDto(c.id, c.author, c.email, c.ip, c.content, c.postId, cms.posts.firstOrNull { it.id == c.postId }?.titleTk, c.date, c.isApproved) },
                    cms.comments.count { !it.isApproved }, cms.comments.size,
                )
            }
            call.respond(dto)
        }
        post("/comments/{id}/{verb}") {
            call.requireSiteContent(store)
            val approve = when (call.parameters["verb"]) { "approve" -> true; "unapprove" -> false; else -> notFound() }
            synchronized(cms) { cms.comments.update(call.id(), { it.id }) { it.copy(isApproved = approve) } }
            call.respond(ApiMessage(true, if (approve) "Approved" else "Unapproved"))
        }
        delete("/comments/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.comments.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Feedback ----
        get("/feedback") {
            call.requireSiteContent(store)
            val unread = call.request.queryParameters["unread"].toBoolean()
            val dto = synchronized(cms) {
                CmsFeedbackDto(cms.feedback.filter { !unread || !it.isRead }.sortedByDescending { it.date }, cms.feedback.count { !it.isRead }, cms.feedback.size)
            }
            call.respond(dto)
        }
        post("/feedback/{id}/mark-read") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.feedback.update(call.id(), { it.id }) { it.copy(isRead = true) } }
            call.respond(ApiMessage(true, "Marked read"))
        }
        delete("/feedback/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.feedback.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Blog ----
        get("/blog") {
            call.requireSiteContent(store)
            val list = synchronized(cms) {
                cms.posts.sortedByDescending { it.publishedAt }.map { p ->
                    val comments = cms.comments.filter { it.postId == p.id }
                    CmsBlogItemDto(
                        p.id, p.titleTk, p.titleTk, p.titleRu, p.imageUrl, p.publishedAt?.let { LocalDate.parse(it.take(10)).format(dmy) },
                        p.isPublished, p.views, comments.size, comments.count { !it.isApproved },
                    )
                }
            }
            call.respond(list)
        }
        get("/blog/{id}") {
            call.requireSiteContent(store)
            val id = call.id()
            call.respond(synchronized(cms) { cms.posts.firstOrNull { it.id == id } } ?: notFound())
        }
        post("/blog/upload-image") {
            call.requireSiteContent(store)
            val (name, type, bytes) = call.receiveForm().files["file"] ?: throw ApiException(400, "REQUIRED", "file is required")
            call.respond(UploadedUrl(synchronized(cms) { cms.store("blog", name, type, bytes) }))
        }
        suspend fun ApplicationCall.savePost(id: Int?) {
            requireSiteContent(store)
            val form = receiveForm()
            val post = CmsPost(
                id ?: 0, form.required("titleTk"), form.text("titleRu"), form.text("summaryTk"), form.text("summaryRu"),
                form.text("contentTk"), form.text("contentRu"), form.text("authorName"), form.flag("isPublished"),
                form.fields["publishedAt"]?.also {
                    if (runCatching { LocalDate.parse(it.take(10)) }.isFailure) throw ApiException(400, "BAD_DATE", "publishedAt must be an ISO date")
                } ?: LocalDate.now().toString(),
            )
            val saved = synchronized(cms) {
                val image = form.files["image"]?.let { (n, t, b) -> cms.store("blog", n, t, b) }
                if (id == null) post.copy(id = cms.nextId(), imageUrl = image).also { cms.posts += it }
                else cms.posts.update(id, { it.id }) { post.copy(imageUrl = image ?: it.imageUrl, views = it.views) }
            }
            respond(ApiMessage(true, "Saved", saved.id))
        }
        post("/blog") { call.savePost(null) }
        put("/blog/{id}") { call.savePost(call.id()) }
        delete("/blog/{id}") {
            call.requireSiteContent(store)
            val id = call.id()
            synchronized(cms) { cms.posts.remove(id) { it.id }; cms.comments.removeIf { it.postId == id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Registrations ----
        get("/registrations") {
            call.requireSiteContent(store)
            val type = call.request.queryParameters["type"]?.takeIf { it.isNotBlank() }
            val unread = call.request.queryParameters["unread"].toBoolean()
            val dto = synchronized(cms) {
                val all = cms.registrations.filter { type == null || it.type == type }
                CmsRegistrationsDto(
                    all.filter { !unread || !it.isRead }.sortedByDescending { it.date },
                    RegistrationCountsDto(all.size, all.count { !it.isRead }, cms.registrations.groupingBy { it.type }.eachCount()),
                )
            }
            call.respond(dto)
        }
        post("/registrations/{id}/mark-read") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.registrations.update(call.id(), { it.id }) { it.copy(isRead = true) } }
            call.respond(ApiMessage(true, "Marked read"))
        }
        put("/registrations/{id}/status") {
            call.requireSiteContent(store)
            val body = call.receive<RegistrationStatusBody>()
            if (body.status !in REGISTRATION_STATUSES) throw ApiException(400, "BAD_STATUS", "Unknown status: ${body.status}")
            synchronized(cms) { cms.registrations.update(call.id(), { it.id }) { it.copy(status = body.status, note = body.note, isRead = true) } }
            call.respond(ApiMessage(true, "Status changed"))
        }
        delete("/registrations/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.registrations.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Site events ----
        get("/siteevents") {
            call.requireSiteContent(store)
            call.respond(synchronized(cms) { cms.events.sortedByDescending { it.eventDate }.map { it.dto() } })
        }
        get("/siteevents/{id}") {
            call.requireSiteContent(store)
            val id = call.id()
            call.respond(synchronized(cms) { cms.events.firstOrNull { it.id == id } }?.dto() ?: notFound())
        }
        suspend fun ApplicationCall.saveEvent(id: Int?) {
            requireSiteContent(store)
            val form = receiveForm()
            val date = form.required("eventDate").let { runCatching { LocalDateTime.parse(it) }.getOrNull() ?: runCatching { LocalDate.parse(it).atTime(10, 0) }.getOrNull() }
                ?: throw ApiException(400, "BAD_DATE", "eventDate must be an ISO date")
            val event = CmsEvent(
                id ?: 0, form.required("titleTk"), form.text("titleRu"), form.text("descriptionTk"), form.text("descriptionRu"),
                form.text("locationTk"), form.text("locationRu"), date.toString(), null, form.flag("isPublished"),
            )
            val saved = synchronized(cms) {
                val image = form.files["image"]?.let { (n, t, b) -> cms.store("events", n, t, b) }
                if (id == null) event.copy(id = cms.nextId(), imageUrl = image).also { cms.events += it }
                else cms.events.update(id, { it.id }) { event.copy(imageUrl = image ?: it.imageUrl) }
            }
            respond(ApiMessage(true, "Saved", saved.id))
        }
        post("/siteevents") { call.saveEvent(null) }
        put("/siteevents/{id}") { call.saveEvent(call.id()) }
        delete("/siteevents/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.events.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Placement test results ----
        get("/testresults") {
            call.requireSiteContent(store)
            call.respond(synchronized(cms) { cms.testResults.sortedByDescending { it.createdAt } })
        }
        delete("/testresults/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.testResults.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Videos ----
        get("/videos/subjects") {
            call.requireSiteContent(store)
            call.respond(synchronized(cms) {
                cms.videoSubjects.sortedBy { it.sortOrder }.map { s -> CmsVideoSubjectDto(s.id, s.titleTk, s.titleRu, s.sortOrder, cms.videos.count { it.subjectId == s.id }) }
            })
        }
        post("/videos/subjects") {
            call.requireSiteContent(store)
            val body = call.receive<VideoSubjectBody>()
            if (body.titleTk.isBlank()) throw ApiException(400, "REQUIRED", "titleTk is required")
            val saved = synchronized(cms) {
                val s = CmsVideoSubject(body.id ?: 0, body.titleTk, body.titleRu, body.sortOrder)
                if (body.id == null) s.copy(id = cms.nextId()).also { cms.videoSubjects += it } else cms.videoSubjects.update(body.id, { it.id }) { s }
            }
            call.respond(ApiMessage(true, "Saved", saved.id))
        }
        delete("/videos/subjects/{id}") {
            call.requireSiteContent(store)
            val id = call.id()
            synchronized(cms) {
                cms.videoSubjects.remove(id) { it.id }
                cms.videos.replaceAll { if (it.subjectId == id) it.copy(subjectId = null) else it }
            }
            call.respond(ApiMessage(true, "Deleted"))
        }
        post("/videos/chunk") {
            call.requireSiteContent(store)
            val form = call.receiveForm()
            val uploadId = form.required("uploadId")
            val offset = form.required("offset").toLong()
            val bytes = form.files["chunk"]?.third ?: throw ApiException(400, "REQUIRED", "chunk is required")
            synchronized(cms) {
                val received = cms.uploads.getOrPut(uploadId) { ByteArrayOutputStream() }
                if (offset != received.size().toLong()) throw ApiException(400, "BAD_OFFSET", "Expected offset ${received.size()}, got $offset")
                received.write(bytes)
            }
            call.respond(ApiMessage(true, "Chunk received"))
        }
        delete("/videos/chunk/{uploadId}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.uploads.remove(call.parameters["uploadId"]) }
            call.respond(ApiMessage(true, "Upload aborted"))
        }
        get("/videos") {
            call.requireSiteContent(store)
            val subjectId = call.request.queryParameters["subjectId"]?.toIntOrNull()
            call.respond(synchronized(cms) { cms.videos.filter { subjectId == null || it.subjectId == subjectId }.sortedBy { it.sortOrder }.map { cms.videoDto(it) } })
        }
        suspend fun ApplicationCall.saveVideo(id: Int?) {
            requireSiteContent(store)
            val form = receiveForm()
            val saved = synchronized(cms) {
                val upload = form.fields["uploadId"]?.let { uid -> cms.uploads.remove(uid) ?: throw ApiException(400, "NO_UPLOAD", "Unknown upload") }
                if (id == null && upload == null) throw ApiException(400, "REQUIRED", "A video file is required")
                val file = upload?.toByteArray()?.let { b -> cms.store("videos", form.text("originalFileName").ifBlank { "video.mp4" }, "video/mp4", b) to b.size.toLong() }
                val poster = form.files["poster"]?.let { (n, t, b) -> cms.store("videos", n, t, b) }
                val v = CmsVideo(
                    id ?: 0, form.required("titleTk"), form.text("titleRu"), form.text("descriptionTk"), form.text("descriptionRu"),
                    form.text("subjectId").toIntOrNull()?.takeIf { it > 0 }, poster, file?.first, file?.second ?: 0,
                    form.text("sortOrder").toIntOrNull() ?: 0, 0, form.flag("isPublished"),
                )
                if (id == null) v.copy(id = cms.nextId()).also { cms.videos += it }
                else cms.videos.update(id, { it.id }) {
                    v.copy(posterUrl = poster ?: it.posterUrl, videoUrl = file?.first ?: it.videoUrl, sizeBytes = file?.second ?: it.sizeBytes, viewCount = it.viewCount)
                }
            }
            respond(ApiMessage(true, "Wideo ýatda saklandy", saved.id))
        }
        post("/videos") { call.saveVideo(null) }
        put("/videos/{id}") { call.saveVideo(call.id()) }
        delete("/videos/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.videos.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Translations ----
        get("/localization") {
            call.requireSiteContent(store)
            val q = call.request.queryParameters["q"]?.trim().orEmpty()
            val category = call.request.queryParameters["category"].orEmpty()
            val missing = call.request.queryParameters["missing"].toBoolean()
            val dto = synchronized(cms) {
                val all = cms.translations
                CmsLocalizationDto(
                    all.filter { t ->
                        (q.isEmpty() || listOf(t.key, t.valueTk, t.valueRu).any { it.contains(q, ignoreCase = true) }) &&
                            (category.isEmpty() || t.category == category) && (!missing || t.valueTk.isBlank() || t.valueRu.isBlank())
                    }.sortedBy { it.key },
                    all.size, all.count { it.valueRu.isBlank() }, all.count { it.valueTk.isBlank() }, all.map { it.category }.distinct().sorted(),
                )
            }
            call.respond(dto)
        }
        post("/localization") {
            call.requireSiteContent(store)
            val body = call.receive<TranslationBody>()
            if (body.key.isBlank()) throw ApiException(400, "REQUIRED", "key is required")
            val saved = synchronized(cms) {
                if (cms.translations.any { it.key == body.key && it.id != body.id }) throw ApiException(400, "DUPLICATE_KEY", "The key ${body.key} already exists")
                val t = CmsTranslation(body.id ?: 0, body.key, body.category.ifBlank { "General" }, body.valueTk, body.valueRu)
                if (body.id == null) t.copy(id = cms.nextId()).also { cms.translations += it } else cms.translations.update(body.id, { it.id }) { t }
            }
            call.respond(ApiMessage(true, "Saved", saved.id))
        }
        get("/localization/export-zip") {
            call.requireSiteContent(store)
            val zip = ByteArrayOutputStream()
            synchronized(cms) {
                ZipOutputStream(zip).use { out ->
                    for (lang in listOf("tk", "ru")) {
                        out.putNextEntry(ZipEntry("SharedResources.$lang.resx"))
                        out.write(cms.resxOf(lang).encodeToByteArray())
                        out.closeEntry()
                    }
                }
            }
            call.response.header(HttpHeaders.ContentDisposition, "attachment; filename=\"SharedResources.zip\"")
            call.respondBytes(zip.toByteArray(), ContentType.Application.Zip)
        }
        get("/localization/export-json") {
            call.requireSiteContent(store)
            val lang = call.request.queryParameters["lang"] ?: "tk"
            val json = synchronized(cms) { JsonObject(cms.translations.sortedBy { it.key }.associate { it.key to JsonPrimitive(if (lang == "ru") it.valueRu else it.valueTk) }) }
            call.response.header(HttpHeaders.ContentDisposition, "attachment; filename=\"localization-$lang.json\"")
            call.respondBytes(Json.encodeToString(JsonObject.serializer(), json).encodeToByteArray(), ContentType.Application.Json)
        }
        post("/localization/sync-resx") {
            call.requireSiteContent(store)
            val count = synchronized(cms) {
                for (lang in listOf("tk", "ru")) cms.resx[lang] = cms.resxOf(lang)
                cms.translations.size
            }
            call.respond(ApiMessage(true, "$count setir .resx faýllaryna ýazyldy"))
        }
        delete("/localization/{id}") {
            call.requireSiteContent(store)
            synchronized(cms) { cms.translations.remove(call.id()) { it.id } }
            call.respond(ApiMessage(true, "Deleted"))
        }

        // ---- Images of a section ({kind}: banner, gallery) ----
        route("/{kind}") {
            fun ApplicationCall.kind(): String = parameters["kind"]!!.takeIf { it in listOf("banner", "gallery") } ?: notFound()
            get {
                call.requireSiteContent(store)
                val kind = call.kind()
                call.respond(synchronized(cms) {
                    cms.images.filter { it.kind == kind }.sortedBy { it.sortOrder }.map { CmsImageDto(it.id, it.titleTk, it.titleRu, it.imageUrl, it.sortOrder, it.isVisible) }
                })
            }
            post("/upload") {
                call.requireSiteContent(store)
                val kind = call.kind()
                val (name, type, bytes) = call.receiveForm().files["file"] ?: throw ApiException(400, "REQUIRED", "file is required")
                if (!type.startsWith("image/")) throw ApiException(400, "NOT_AN_IMAGE", "$name is not an image")
                val saved = synchronized(cms) {
                    val order = (cms.images.filter { it.kind == kind }.maxOfOrNull { it.sortOrder } ?: 0) + 1
                    CmsImage(cms.nextId(), kind, null, null, cms.store(kind, name, type, bytes), order).also { cms.images += it }
                }
                call.respond(ApiMessage(true, "Uploaded", saved.id))
            }
            put("/{id}") {
                call.requireSiteContent(store)
                val kind = call.kind()
                val body = call.receive<UpdateImageBody>()
                synchronized(cms) {
                    cms.images.update(call.id(), { if (it.kind == kind) it.id else -1 }) {
                        it.copy(titleTk = body.titleTk, titleRu = body.titleRu, sortOrder = body.sortOrder, isVisible = body.isVisible)
                    }
                }
                call.respond(ApiMessage(true, "Saved"))
            }
            delete("/{id}") {
                call.requireSiteContent(store)
                val kind = call.kind()
                synchronized(cms) { cms.images.remove(call.id()) { if (it.kind == kind) it.id else -1 } }
                call.respond(ApiMessage(true, "Deleted"))
            }
        }
    }
}
