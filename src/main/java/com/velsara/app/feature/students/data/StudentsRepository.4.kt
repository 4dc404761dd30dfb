package com.velsara.app.feature.students.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import kotlinx.serialization.Serializable

@Serializable
data class GuardianLoginUserDto(
    val id: Int,
    val username: String
)

/**
 * Property names match the JSON keys in snake_case. The defaults let keys that are absent from the
 * response still decode.
 */
@Serializable
data class StudentGuardianDto(
    val id: Int? = null,
    val relationship_type: Int,
    val relationship_name_other: String? = null,
    val name: String,
    val phone: String,
    val address: String,
    val remarks: String,
    val has_login: Boolean = false,
    val login_user: GuardianLoginUserDto? = null
)

@Serializable
data class StudentDto(
    val id: Int,
    val name: String,
    val profile_picture: String? = null,
    val school_name: String,
    val study_stage:  StageRef? = null,
    val has_login: Boolean = false,
    val login_user: GuardianLoginUserDto? = null,
    val guardians: List<StudentGuardianDto> = emptyList()
)

@Serializable
data class StudentsListResponseDto(
    val data: List<StudentDto>,
    val links: PaginationLinksDto,
    val meta: PaginationMetaDto
)

@Serializable
data class StudentUserDto(
    val id: Int,
    val username: String,
    val full_phone: String? = null
)

@Serializable
data class StudentEditPictureDto(
    val public_url: String? = null
)

@Serializable
data class StudentEditDto(
    val id: Int,
    val type: Int? = null,
    val name: String,
    val phone: String? = null,
    val study_stage: StageRef? = null,
    val student_type: Int? = null,
    val year: Int? = null,
    val school_name: String? = null,
    val updated_at: String? = null,
    val picture: StudentEditPictureDto? = null,
    val user: StudentUserDto? = null
)

@Serializable
data class CreateStudentResponseDto(
    val message: String
)

@Serializable
data class DeleteStudentResponseDto(
    val message: String
)

/**
 * errors is an empty map when the key is absent.
 */
@Serializable
data class ApiErrorDto(
    val message: String,
    val errors: Map<String, List<String>> = emptyMap()
)

class StudentsRepository(private val api: ApiClient) {

    // Keeps has_login but drops login_user, so the account details are not carried over. Unknown
    // relationship_type values still get a label.
    private fun StudentGuardianDto.toBackendGuardian(): BackendGuardian {
        return BackendGuardian(
            id = id,
            relationship_type = relationship_type,
            relationship_type_label = when (relationship_type) {
                1 -> "أب"
                2 -> "أم"
                3 -> "أخ"
                4 -> "عم"
                5 -> "خال"
                // Code 6 and any code outside 1 to 6 map to the same label, so new server codes
                // never throw.
                6 -> "أخرى"
                else -> "أخرى"
            },
            relationship_name_other = relationship_name_other,
            name = name,
            phone = phone,
            address = address,
            remarks = remarks,
            has_login = has_login,
        )
    }

    suspend fun getStudentForEdit(id: Int): Result<StudentEditDto> {
        return try {
            val path = "/api/admin/students/$id/edit"
            val query = emptyMap<String, Any?>()
            // The query map is empty, so nothing is appended. A null value would be skipped, not
            // sent as the text "null".
            val response = api.client.get(ApiConfig.resolveUrl(path)) {
                // Null query values are left out of the URL
                query.forEach { (key, value) ->
                    if (value != null) url.parameters.append(key, value.toString())
                }
                // Asks for JSON so the body can be decoded into the DTO.
                header(HttpHeaders.Accept, "application/json")
            }
            // Any exception from the request, handleResponse or decoding is returned as a failed
            // Result instead of being thrown to the caller.
            Result.success(api.handleResponse(response).body())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // Failures are wrapped in a Result in the same way as getStudentForEdit.
    suspend fun getStages(): Result<List<StageRef>> =
        try {
            val path = "/api/admin/references/stages"
            val query = emptyMap<String, Any?>()
            val response = api.client.get(ApiConfig.resolveUrl(path)) {
                query.forEach { (key, value) ->
                    if (value != null) url.parameters.append(key, value.toString())
                }
                header(HttpHeaders.Accept, "application/json")
            }
            Result.success(api.handleResponse(response).body())
        } catch (e: Exception) {
            Result.failure(e)
        }

}
