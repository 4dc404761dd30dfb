// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the references (stages, shifts, branches, rooms, categories, subjects, relative kinds),
// seeded from stubs/server/references.json, kept in memory and changed by /api/admin/references/*.
package standin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonPrimitive
import java.nio.file.Path

/** A study period; [kind] 0 main, 1 camp / short course, 2 waiting list. Dates are yyyy-MM-dd. */
@Serializable
data class Stage(
    val id: Int = 0,
    val name: String = "",
    val isCurrent: Boolean = false,
    val kind: Int = 0,
    val description: String? = null,
    val startDate: String = "",
    val endDate: String = "",
)

@Serializable
data class Shift(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val disabled: Boolean = false,
)

@Serializable
data class Branch(val id: Int = 0, val code: String? = null, val name: String = "", val roomTotal: Int = 0)

/** [branchName] is filled from [branchId] when answered. */
@Serializable
data class Room(
    val id: Int = 0,
    val code: String = "",
    val numericCode: Int = 0,
    val branchId: Int = 0,
    val branchName: String? = null,
    val seatTotal: Int = 0,
)

/** A category tree node; [parentCategory] 0 = top level; [parentCategoryName] is filled when answered. */
@Serializable
data class Category(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val parentCategory: Int = 0,
    val parentCategoryName: String? = null,
)

/** [nextSubjectIds]: the subjects a pupil goes on to (the ladder); the category names are filled when answered. */
@Serializable
data class Subject(
    val id: Int = 0,
    val name: String = "",
    val description: String? = null,
    val parentCategoryId: Int = 0,
    val parentCategoryName: String? = null,
    val subCategoryId: Int = 0,
    val subCategoryName: String? = null,
    val hrs: Int = 0,
    val disabled: Boolean = false,
    val passMark: Int = 60,
    val hasBook: Boolean = false,
    val nextSubjectIds: List<Int> = emptyList(),
)

@Serializable
data class RelativeKind(val id: Int = 0, val name: String = "")

@Serializable
data class ReferenceSeed(
    val stages: List<Stage> = emptyList(),
    val shifts: List<Shift> = emptyList(),
    val branches: List<Branch> = emptyList(),
    val rooms: List<Room> = emptyList(),
    val categories: List<Category> = emptyList(),
    val subjects: List<Subject> = emptyList(),
    val relatives: List<RelativeKind> = emptyList(),
)

private val refJson = Json { ignoreUnknownKeys = true; coerceInputValues = true; encodeDefaults = true }

/** One reference list; rows are written from a JSON body laid over the row's own fields. */
class RefTable<T : Any>(private val serializer: KSerializer<T>, seed: List<T>, private val idOf: (T) -> Int) {
    private val rows = seed.toMutableList()

    val all: List<T> get() = synchronized(this) { rows.toList() }

    fun find(id: Int): T? = all.firstOrNull { idOf(it) == id }

    private fun get(id: Int): T = rows.firstOrNull { idOf(it) == id } ?: throw ApiException(404, "NOT_FOUND", "Not found")

    private fun decode(fields: Map<String, JsonElement>): T {
        val row = refJson.decodeFromJsonElement(serializer, JsonObject(fields))
        val name = (fields["name"] as? JsonPrimitive)?.content ?: (fields["code"] as? JsonPrimitive)?.content
        if (name.isNullOrBlank()) throw ApiException(400, "NAME_REQUIRED", "Name is required")
        return row
    }

    @Synchronized
    fun create(body: JsonObject): Int {
        val id = (rows.maxOfOrNull(idOf) ?: 0) + 1
        rows += decode(body + ("id" to JsonPrimitive(id)))
        return id
    }

    @Synchronized
    fun update(id: Int, body: JsonObject): T {
        val old = get(id)
        val merged = refJson.encodeToJsonElement(serializer, old) as JsonObject
        return decode(merged + body + ("id" to JsonPrimitive(id))).also { rows[rows.indexOf(old)] = it }
    }

    @Synchronized
    fun delete(id: Int) { rows.remove(get(id)) }

    /** Flips the row's `disabled` field. */
    @Synchronized
    fun toggle(id: Int): T {
        val fields = refJson.encodeToJsonElement(serializer, get(id)) as JsonObject
        val disabled = fields["disabled"]?.jsonPrimitive?.boolean
            ?: throw ApiException(400, "NO_STATUS", "This reference has no status")
        return update(id, JsonObject(mapOf("disabled" to JsonPrimitive(!disabled))))
    }

    @Synchronized
    fun replaceAll(f: (T) -> T) { rows.replaceAll(f) }
}

class ReferenceData(seed: ReferenceSeed) {
    val stages = RefTable(Stage.serializer(), seed.stages) { it.id }
    val shifts = RefTable(Shift.serializer(), seed.shifts) { it.id }
    val branches = RefTable(Branch.serializer(), seed.branches) { it.id }
    val rooms = RefTable(Room.serializer(), seed.rooms) { it.id }
    val categories = RefTable(Category.serializer(), seed.categories) { it.id }
    val subjects = RefTable(Subject.serializer(), seed.subjects) { it.id }
    val relatives = RefTable(RelativeKind.serializer(), seed.relatives) { it.id }

    /** The table of a URL's {type}, or 404. */
    fun table(type: String): RefTable<*> = when (type) {
        "stages" -> stages
        "shifts" -> shifts
        "branches" -> branches
        "rooms" -> rooms
        "categories" -> categories
        "subjects" -> subjects
        "relatives" -> relatives
        else -> throw ApiException(404, "NOT_FOUND", "Unknown reference type: $type")
    }

    fun currentStage(): Stage? = stages.all.firstOrNull { it.isCurrent }

    companion object {
        fun load(path: Path): ReferenceData =
            ReferenceData(refJson.decodeFromString(ReferenceSeed.serializer(), readSeed(path)))
    }
}
