// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the site content (CMS) data, seeded from stubs/server/cms.json: images, blog posts and their
// comments, feedback, registrations, site events, placement test results, videos and their subjects,
// translations, and the files uploaded for them.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path

/** A picture of one site section ([kind]: "banner" or "gallery"). */
@Serializable
data class CmsImage(val id: Int, val kind: String, val titleTk: String? = null, val titleRu: String? = null, val imageUrl: String, val sortOrder: Int, val isVisible: Boolean = true)

@Serializable
data class CmsPost(
    val id: Int, val titleTk: String, val titleRu: String? = null, val summaryTk: String? = null, val summaryRu: String? = null,
    val contentTk: String? = null, val contentRu: String? = null, val authorName: String? = null,
    val isPublished: Boolean = true, val publishedAt: String? = null, val imageUrl: String? = null, val views: Int = 0,
)

@Serializable
data class CmsComment(val id: Int, val postId: Int, val author: String, val email: String? = null, val ip: String? = null, val content: String, val date: String, val isApproved: Boolean)

/** A message sent through the site's contact form. */
@Serializable
data class CmsFeedback(val id: Int, val fullName: String, val email: String? = null, val phone: String? = null, val message: String, val date: String, val isRead: Boolean)

/** A sign-up from the site; [type] is "Event" or "Camp"; [status] one of [REGISTRATION_STATUSES]. */
@Serializable
data class CmsRegistration(
    val id: Int, val studentId: Int? = null, val name: String, val email: String? = null, val phone: String? = null, val type: String,
    val eventTitle: String? = null, val birthDate: String? = null, val note: String? = null, val status: String = "New",
    val isRead: Boolean = false, val date: String,
)

/** An event shown on the site; [eventDate] is an ISO date-time. */
@Serializable
data class CmsEvent(
    val id: Int, val titleTk: String, val titleRu: String? = null, val descriptionTk: String? = null, val descriptionRu: String? = null,
    val locationTk: String? = null, val locationRu: String? = null, val eventDate: String, val imageUrl: String? = null, val isPublished: Boolean = true,
)

/** A placement test taken on the site. */
@Serializable
data class CmsTestResult(val id: Int, val name: String, val contact: String? = null, val score: Int, val total: Int, val level: String? = null, val createdAt: String)

@Serializable
data class CmsVideoSubject(val id: Int, val titleTk: String, val titleRu: String? = null, val sortOrder: Int = 0)

@Serializable
data class CmsVideo(
    val id: Int, val titleTk: String, val titleRu: String? = null, val descriptionTk: String? = null, val descriptionRu: String? = null,
    val subjectId: Int? = null, val posterUrl: String? = null, val videoUrl: String? = null, val sizeBytes: Long = 0,
    val sortOrder: Int = 0, val viewCount: Int = 0, val isPublished: Boolean = true,
)

/** One site string, in Turkmen and Russian. */
@Serializable
data class CmsTranslation(val id: Int, val key: String, val category: String, val valueTk: String = "", val valueRu: String = "")

@Serializable
data class CmsSeed(
    val images: List<CmsImage> = emptyList(),
    val posts: List<CmsPost> = emptyList(),
    val comments: List<CmsComment> = emptyList(),
    val feedback: List<CmsFeedback> = emptyList(),
    val registrations: List<CmsRegistration> = emptyList(),
    val events: List<CmsEvent> = emptyList(),
    val testResults: List<CmsTestResult> = emptyList(),
    val videoSubjects: List<CmsVideoSubject> = emptyList(),
    val videos: List<CmsVideo> = emptyList(),
    val translations: List<CmsTranslation> = emptyList(),
)

val REGISTRATION_STATUSES = listOf("New", "Contacted", "Confirmed", "Cancelled")

/** A file kept in memory and served at its path under /uploads/cms/. */
class CmsFile(val contentType: String, val bytes: ByteArray)

/** The live CMS data; every list is read and changed under this object's lock. */
class CmsData(seed: CmsSeed) {
    val images = seed.images.toMutableList()
    val posts = seed.posts.toMutableList()
    val comments = seed.comments.toMutableList()
    val feedback = seed.feedback.toMutableList()
    val registrations = seed.registrations.toMutableList()
    val events = seed.events.toMutableList()
    val testResults = seed.testResults.toMutableList()
    val videoSubjects = seed.videoSubjects.toMutableList()
    val videos = seed.videos.toMutableList()
    val translations = seed.translations.toMutableList()

    /** Uploaded files: path → file. */
    val files = mutableMapOf<String, CmsFile>()
    /** Chunked video uploads in progress: upload id → the bytes received so far. */
    val uploads = mutableMapOf<String, java.io.ByteArrayOutputStream>()
    /** The .resx files written by the last sync: language → XML. */
    val resx = mutableMapOf<String, String>()

    private var lastId = listOf(images, posts, comments, feedback, registrations, events, testResults, videoSubjects, videos, translations)
        .flatMap { list -> list.map { idOf(it) } }.maxOrNull() ?: 0

    fun nextId(): Int = ++lastId

    /** Keeps [bytes] as a new file named after [name] and returns the path it is served at. */
    fun store(folder: String, name: String, contentType: String, bytes: ByteArray): String {
        val path = "/uploads/cms/$folder/${nextId()}-${name.replace(Regex("[^A-Za-z0-9._-]"), "_")}"
        files[path] = CmsFile(contentType, bytes)
        return path
    }

    private fun idOf(x: Any): Int = when (x) {
        is CmsImage -> x.id; is CmsPost -> x.id; is CmsComment -> x.id; is CmsFeedback -> x.id
        is CmsRegistration -> x.id; is CmsEvent -> x.id; is CmsTestResult -> x.id; is CmsVideoSubject -> x.id
        is CmsVideo -> x.id; is CmsTranslation -> x.id; else -> 0
    }

    companion object {
        fun load(file: Path): CmsData = CmsData(Json { ignoreUnknownKeys = true }.decodeFromString(CmsSeed.serializer(), readSeed(file)))
    }
}
