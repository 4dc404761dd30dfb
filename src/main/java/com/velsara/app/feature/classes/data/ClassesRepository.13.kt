package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

/**
 * Every method shares the one injected ApiClient, both for its typed calls and for its raw client
 * in the attendance writes.
 */
class ClassesRepository(
    private val api: ApiClient,
) {

    /**
     * GET /api/admin/classes → returns all classes mapped to domain models.
     */
    suspend fun fetchClasses(): Result<List<ClassMeta>> {
        return try {
            val response = api.getClasses()
            val classes = response.classes.map { it.toDomain() }
            Result.success(classes)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * POST /api/admin/classes → creates a new class and returns its domain model.
     */
    suspend fun createClass(request: SaveClassRequest): Result<ClassMeta> {
        return try {
            val dto = api.createClass(request)
            Result.success(dto.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * GET /api/admin/classes → finds a class by ID.
     */
    suspend fun getClassById(id: Int): Result<ClassMeta?> {
        return try {
            val response = api.getClasses()
            // The lookup runs on the client over the full list from getClasses. For ids [3, 7] and
            // id 5, the result is Result.success(null), not a failure, so callers must handle both
            // cases.
            val classDto = response.classes.find { it.id == id }
            Result.success(classDto?.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * PUT /api/admin/classes/{id} → updates a class and returns its updated domain model.
     */
    suspend fun updateClass(id: Int, request: UpdateClassRequest): Result<ClassMeta> {
        return try {
            val dto = api.updateClass(id, request)
            Result.success(dto.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * DELETE /api/admin/classes/{id} → deletes a class.
     */
    suspend fun deleteClass(id: Int): Result<Unit> {
        return try {
            api.deleteClass(id)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * GET /api/admin/classes/{id} → returns full class details including students.
     * The student list is mapped to [StudentInfo].
     */
    suspend fun getClass(id: String): Result<ClassDetails> {
        return try {
            // Unlike the other class methods, this one takes the id as a String and passes it
            // unchanged to api.getClass.
            val dto = api.getClass(id)
            // Only id and fullName are copied from each student DTO. Any other student fields are
            // dropped here.
            val students = dto.students.map {
                StudentInfo(id = it.id, fullName = it.fullName)
            }
            Result.success(
                ClassDetails(
                    id = dto.id,
                    grade = dto.grade,
                    section = dto.section,
                    createdAt = dto.createdAt,
                    updatedAt = dto.updatedAt,
                    students = students,
                )
            )
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * PUT /api/admin/students/{id} → assigns students into that class.
     */
    suspend fun assignStudentClass(studentId: Int, classId: Int): Result<Unit> {
        return try {
            api.assignStudentClass(studentId, classId)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * POST /api/admin/classes/{id}/period → creates a new period.
     */
    suspend fun createPeriod(classId: Int, request: SavePeriodRequest): Result<PeriodMeta> {
        return try {
            val dto = api.createPeriod(classId, request)
            Result.success(dto.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * PUT /api/admin/classes/{id}/period/{periodId} → updates a period.
     */
    suspend fun updatePeriod(id: Int, request: SavePeriodRequest): Result<PeriodMeta> {
        return try {
            // Only the single id is forwarded. No separate class id goes to api.updatePeriod.
            val dto = api.updatePeriod(id, request)
            Result.success(dto.toDomain())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * GET /api/admin/attendances?classId=&from=&to=
     * Returns attendance records for the given class within the date range,
     * mapped to domain [AttendanceMeta] models.
     */
    suspend fun getClassAttendance(classId: Int, from: String, to: String): Result<List<AttendanceMeta>> {
        return try {
            val dtos = api.getClassAttendance(classId, from, to)
            Result.success(dtos.map { it.toDomain() })
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * PUT /api/admin/attendances/{id} → updates an existing attendance from [SaveAttendanceRequest].
     */
    suspend fun updateAttendance(id: Int, req: SaveAttendanceRequest): Result<SaveAttendanceResponse> {
        return try {
            // The id is placed straight into the path, so id 42 resolves /api/admin/attendances/42
            // through ApiConfig.
            val path = "/api/admin/attendances/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                // A JSON content type is declared so the client serializes req as JSON rather than
                // sending it raw.
                contentType(ContentType.Application.Json)
                setBody<Any>(req)
                method = HttpMethod.Put
            }
            // The statement runs on api.client, so the client's installed configuration applies to
            // this request as it does to the typed calls.
            val response = HttpStatement(builder, api.client).execute()
            // The body is read from handleResponse's result rather than from the raw response, so
            // any status handling there happens before deserialization.
            val handled = api.handleResponse(response)
            // If the body cannot be decoded as SaveAttendanceResponse, the exception is caught
            // below and returned as a failure.
            Result.success(handled.body<SaveAttendanceResponse>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * DELETE /api/admin/attendances/{id} → deletes an existing attendance.
     */
    suspend fun deleteAttendance(id: Int): Result<Unit> {
        return try {
            val path = "/api/admin/attendances/$id"
            val resolvedUrl = ApiConfig.resolveUrl(path)
            val builder = HttpRequestBuilder().apply {
                url(resolvedUrl)
                header(HttpHeaders.Accept, "application/json")
                // No body or Content-Type is set, because a delete sends only the id in the path.
                method = HttpMethod.Delete
            }
            val response = HttpStatement(builder, api.client).execute()
            val handled = api.handleResponse(response)
            // The response body is read as text and discarded
            handled.body<String>()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
