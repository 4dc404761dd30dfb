// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the SMS centre's data (stubs/server/sms.json): the SMS queue and the gateway phone that would send it.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Path
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit

/**
 * One SMS of the queue. [status]: 0 queued, 1 sending, 2 sent, 3 failed, 4 cancelled,
 * 5 waiting for the app, 6 shown in the app. Times are local ISO date-times.
 */
@Serializable
data class SmsMessage(
    val id: Int,
    val phone: String,
    val recipientName: String? = null,
    val message: String,
    val category: String? = null,
    var status: Int = 0,
    val createdAt: String,
    var sentAt: String? = null,
    var errorMessage: String? = null,
    var retryCount: Int = 0,
    val studentId: Int? = null,
    val classId: Int? = null,
)

/** The phone that sends the queue; it pairs by entering [apiKey], and a new key unpairs it. */
@Serializable
data class SmsGateway(
    val deviceName: String,
    var apiKey: String,
    var paired: Boolean,
    var lastSeen: String? = null,
    val batteryLevel: Int? = null,
    val isCharging: Boolean? = null,
    val simCarrier: String? = null,
)

@Serializable
data class SmsSeed(val gateway: SmsGateway, val messages: List<SmsMessage> = emptyList())

class SmsData(seed: SmsSeed) {
    val gateway: SmsGateway = seed.gateway
    private val queue = seed.messages.toMutableList()
    private val random = SecureRandom()

    val messages: List<SmsMessage> get() = synchronized(this) { queue.map { it.copy() } }

    /** Online while paired and heard from in the last 10 minutes. */
    val isOnline: Boolean
        @Synchronized get() = gateway.paired && gateway.lastSeen?.let {
            ChronoUnit.MINUTES.between(LocalDateTime.parse(it), LocalDateTime.now()) < 10
        } == true

    @Synchronized
    fun enqueue(phone: String, name: String?, message: String, category: String?, studentId: Int?, classId: Int?): SmsMessage {
        if (phone.count(Char::isDigit) < 8) throw ApiException(400, "INVALID_PHONE", "Telefon belgisi nädogry")
        if (message.isBlank()) throw ApiException(400, "EMPTY_MESSAGE", "Habar boş bolup bilmez")
        val sms = SmsMessage(
            id = (queue.maxOfOrNull { it.id } ?: 0) + 1, phone = phone, recipientName = name?.takeIf { it.isNotBlank() },
            message = message, category = category, createdAt = now(), studentId = studentId, classId = classId,
        )
        queue += sms
        return sms
    }

    /** A failed SMS goes back to the queue. */
    @Synchronized
    fun retry(id: Int) {
        val sms = find(id)
        if (sms.status != 3) throw ApiException(400, "NOT_FAILED", "Diňe ýalňyş SMS täzeden ugradylyp bilner")
        sms.status = 0
        sms.errorMessage = null
        sms.retryCount++
    }

    /** An SMS not yet handed to the phone is cancelled. */
    @Synchronized
    fun cancel(id: Int) {
        val sms = find(id)
        if (sms.status != 0 && sms.status != 5) throw ApiException(400, "NOT_QUEUED", "Diňe nobatdaky SMS ýatyrylyp bilner")
        sms.status = 4
    }

    @Synchronized
    fun newKey(): String {
        gateway.apiKey = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        gateway.paired = false
        return gateway.apiKey
    }

    /** Counts of the queue: waiting, sending, and sent or failed today. */
    @Synchronized
    fun counts(): List<Int> {
        val today = LocalDate.now().toString()
        return listOf(
            queue.count { it.status == 0 || it.status == 5 },
            queue.count { it.status == 1 },
            queue.count { it.status == 2 && it.sentAt?.startsWith(today) == true },
            queue.count { it.status == 3 && it.createdAt.startsWith(today) },
        )
    }

    private fun find(id: Int) = queue.firstOrNull { it.id == id } ?: throw ApiException(404, "NOT_FOUND", "SMS tapylmady")

    private fun now() = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()

    companion object {
        fun load(path: Path): SmsData =
            SmsData(Json { ignoreUnknownKeys = true }.decodeFromString(SmsSeed.serializer(), readSeed(path)))
    }
}
