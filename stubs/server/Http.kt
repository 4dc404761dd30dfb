// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: error type and JSON error body, the generic ApiMessage answer, and the error handling of every call.
package standin

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.Application
import io.ktor.server.application.ApplicationCallPipeline
import io.ktor.server.application.call
import io.ktor.server.plugins.BadRequestException
import io.ktor.server.plugins.ContentTransformationException
import io.ktor.server.response.respond
import kotlinx.serialization.Serializable
import kotlin.coroutines.cancellation.CancellationException

/** Thrown anywhere in a handler; answered as [status] with an [ErrorBody]. */
class ApiException(val status: Int, val code: String, override val message: String) : RuntimeException(message)

/** Every error answer: the client reads `code` (401 only) and `message`. */
@Serializable
data class ErrorBody(val success: Boolean = false, val code: String, val message: String)

/** Generic acknowledgement, same fields as the client's ApiMessage. */
@Serializable
data class ApiMessage(val success: Boolean = true, val message: String? = null, val id: Int? = null)

fun Application.installErrorHandling() {
    intercept(ApplicationCallPipeline.Plugins) {
        val (status, body) = try {
            proceed()
            return@intercept
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            e.status to ErrorBody(code = e.code, message = e.message)
        } catch (e: BadRequestException) {
            400 to ErrorBody(code = "BAD_REQUEST", message = "Invalid request body")
        } catch (e: ContentTransformationException) {
            400 to ErrorBody(code = "BAD_REQUEST", message = "Invalid request body")
        } catch (e: Exception) {
            500 to ErrorBody(code = "SERVER_ERROR", message = e.message ?: e.toString())
        }
        call.respond(HttpStatusCode.fromValue(status), body)
    }
}
