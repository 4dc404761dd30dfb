package com.velsara.app.feature.classes.data

import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.network.ApiConfig
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.http.ContentType

class ClassesRepository(
    private val api: ApiClient
) {

    // Runs the block and wraps its value, or any exception it throws, in a Result
    private suspend inline fun <T> call(block: () -> T): Result<T> =
        try {
            Result.success(block())
        } catch (e: Exception) {
            Result.failure(e)
        }

    /**
     * الحصول على قائمة الفصول مع دعم الترقيم والبحث
     *
     *
     * @param search نص البحث
     * @param classDays أيام الدراسة
     */
    suspend fun getClasses(
        page: Int = 1,
        pageSize: Int = 50,
        search: String? = null,
        stageId: Int? = null,
        shiftId: Int? = null,
        classDays: String? = null
    ): Result<ClassesPagedResponse> = call {
        // Sorting is always by displayOrder ascending, and callers have no parameter to change it.
        val params = mapOf(
            "page" to page,
            "pageSize" to pageSize,
            "search" to search?.takeIf { it.isNotBlank() },
            "stageId" to stageId,
            "shiftId" to shiftId,
            "classDays" to classDays?.takeIf { it.isNotBlank() },
            "sortBy" to "displayOrder",
            "sortOrder" to "asc"
        )

        val url = ApiConfig.resolveUrl("/api/admin/classes")

        val response = api.client.get(url) {
            // Null entries are skipped, so unset filters, and search or classDays text that is
            // blank (mapped to null above), are left out of the query instead of being sent as
            // empty values.
            params.forEach { (key, value) ->
                value?.let {
                    parameter(key, it)
                }
            }
            accept(ContentType.Application.Json)
        }

        api.handleResponse(response).body<ClassesPagedResponse>()
    }


}
