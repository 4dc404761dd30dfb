// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: the seed model (stubs/server/seed.json) and the in-memory data every endpoint reads and changes.
package standin

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.temporal.ChronoUnit
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The day the seed files are written for. When the stand-in reads them ([readSeed]), every date and timestamp in them
 * moves on by the whole weeks from this day to today, so the seed keeps its place in the school year and its weekdays.
 */
val SEED_DAY: LocalDate = LocalDate.of(2025, 12, 10)

/** [day], a day of the seed, as the stand-in serves it today. */
fun seedDay(day: LocalDate = SEED_DAY): LocalDate = day.plusWeeks(ChronoUnit.WEEKS.between(SEED_DAY, LocalDate.now()))

private val seedDate = Regex("""(?<!\d)\d{4}-\d{2}-\d{2}(?!\d)""")
private val seedYear = Regex(""""year": (\d{4})(, "month": (\d{1,2}))?""")

/**
 * A seed file's text with its dates (alone or opening a timestamp) moved by [seedDay], its year-month pairs by as many
 * months and its lone years (the summer camp's) by as many whole years.
 */
fun readSeed(path: Path): String {
    val months = ChronoUnit.MONTHS.between(YearMonth.from(SEED_DAY), YearMonth.from(seedDay()))
    return Files.readString(path)
        .replace(seedDate) { seedDay(LocalDate.parse(it.value)).toString() }
        .replace(seedYear) {
            val (year, withMonth, month) = it.destructured
            if (withMonth.isEmpty()) "\"year\": ${year.toInt() + ChronoUnit.YEARS.between(SEED_DAY, seedDay())}"
            else YearMonth.of(year.toInt(), month.toInt()).plusMonths(months).let { m -> "\"year\": ${m.year}, \"month\": ${m.monthValue}" }
        }
}

object Kind {
    const val STAFF = "staff"
    const val STUDENT = "student"
    const val PARENT = "parent"
}

/** One premium (vending) movement of a staff member; the balance is the sum of these. */
@Serializable
data class VendingEntry(
    val at: String,
    val type: String,
    val item: String? = null,
    val machineId: String? = null,
    val amountTmt: Double,
    val isIncome: Boolean,
)

/**
 * Any account that can log in. [login] is the staff e-mail or the `st_…` / `pr_…` login id.
 * [password] null means "no password set yet". A staff account is also a user of
 * /api/admin/users: [userId] and the fields after it (UsersRoutes.kt).
 */
@Serializable
data class Account(
    val id: String,
    val kind: String,
    var login: String,
    var password: String? = null,
    var name: String,
    val phone: String? = null,
    var roles: List<String> = emptyList(),
    val studentId: Int? = null,
    val teacherId: Int? = null,
    val parentId: Int? = null,
    var childStudentIds: List<Int> = emptyList(),
    /** A disabled account cannot log in (staff switch parent accounts on and off). */
    var isActive: Boolean = true,
    val createdAt: String? = null,
    var avatarUrl: String? = null,
    val culture: String? = null,
    val vendingAccountId: String? = null,
    val premiumHistory: List<VendingEntry> = emptyList(),
    val userId: Int? = null,
    var firstName: String = "",
    var lastName: String = "",
    var patronymic: String? = null,
    var nickname: String? = null,
    var job: String? = null,
    var showOnTeams: Boolean = false,
    var teamOrder: Int = 0,
    var isBlocked: Boolean = false,
)

@Serializable
data class AvatarRequest(
    val id: Int,
    val studentId: Int,
    var status: String,
    /** The uploaded photo waiting for review; it becomes the student's photo when approved. */
    val previewUrl: String? = null,
    val createdAt: String? = null,
    var rejectionReason: String? = null,
    var reviewedAt: String? = null,
    var reviewedBy: String? = null,
)

/**
 * The published app version (GET /velsara-app.json). [apk] is the URL path the package is served at,
 * [file] the package on disk, relative to the seed file's folder. Tests may change the `var`s at any time.
 */
@Serializable
data class AppUpdate(
    @Volatile var versionCode: Int,
    @Volatile var versionName: String,
    @Volatile var minVersionCode: Int,
    val apk: String,
    val file: String,
    @Volatile var notesTk: String = "",
    @Volatile var notesRu: String = "",
)

/** A lesson a student missed; [at] is an ISO instant. */
@Serializable
data class Absence(val id: Int, val studentId: Int, val lesson: String, val at: String)

@Serializable
data class ExamResult(val id: Int, val studentId: Int, val exam: String, val lesson: String, val score: Int, val maxScore: Int, val at: String)

/** A message for every parent. */
@Serializable
data class Announcement(val id: Int, val textTk: String, val textRu: String, val at: String)

@Serializable
data class Seed(
    val rolePermissions: Map<String, List<String>> = emptyMap(),
    val accounts: List<Account>,
    val avatarRequests: List<AvatarRequest> = emptyList(),
    val appUpdate: AppUpdate,
    val absences: List<Absence> = emptyList(),
    val examResults: List<ExamResult> = emptyList(),
    val announcements: List<Announcement> = emptyList(),
)

/** An SMS the server would have sent (there is no gateway here). */
data class SentSms(val phone: String, val login: String, val password: String, val text: String, val at: Instant)

/** A vending QR token handed out to an account. */
data class IssuedQr(val token: String, val accountId: String, val expiresAt: Instant)

/**
 * A parent notification derived from an absence, an exam result ([studentId] set) or an
 * announcement ([studentId] null = every parent). [category] is "Absence", "Exam" or "General".
 */
data class ParentNotice(val id: Int, val studentId: Int?, val category: String, val createdAt: String, val textTk: String, val textRu: String)

/** A phone registered by /api/parent/notifications/sync. */
data class ParentDevice(
    val deviceId: String,
    val accountId: String,
    val appVersion: String,
    val notificationsEnabled: Boolean,
    val lastSeen: Instant,
)

class Store(seed: Seed, seedDir: Path) {
    /** Role name → its permissions; roles and their permissions are changed by /api/admin/roles. */
    val rolePermissions: MutableMap<String, List<String>> = Collections.synchronizedMap(LinkedHashMap(seed.rolePermissions))
    /** Grows when /api/admin/users creates a staff user. */
    val accounts: MutableList<Account> = CopyOnWriteArrayList(seed.accounts)
    /** Users' photos uploaded through /api/admin/users: account id → content type and bytes. */
    val avatars = ConcurrentHashMap<String, Pair<String, ByteArray>>()
    val avatarRequests: List<AvatarRequest> = seed.avatarRequests
    /** The site content (CMS), from cms.json beside the seed; the /me badge counters are computed from it. */
    val cms: CmsData = CmsData.load(seedDir.resolve("cms.json"))
    val dcoin: DcoinData = DcoinData.load(seedDir, this)

    val update: AppUpdate = seed.appUpdate
    /** The package served at [AppUpdate.apk], read once at start; its size and hash go into the manifest. */
    val updateBytes: ByteArray = Files.readAllBytes(seedDir.resolve(update.file))
    val updateSha256: String = MessageDigest.getInstance("SHA-256").digest(updateBytes).joinToString("") { "%02x".format(it) }

    val classes: ClassesData = ClassesData.load(seedDir.resolve("classes.json"))

    val absences: List<Absence> = seed.absences
    val examResults: List<ExamResult> = seed.examResults
    val announcements: List<Announcement> = seed.announcements
    val invoices: InvoicesData = InvoicesData.load(seedDir.resolve("invoices.json"))
    val sms: SmsData = SmsData.load(seedDir.resolve("sms.json"))
    val timetable: TimetableData = TimetableData.load(seedDir.resolve("timetable.xml"))
    val references: ReferenceData = ReferenceData.load(seedDir.resolve("references.json"))
    val students: StudentsData = StudentsData.load(seedDir.resolve("students.json"))
    val salaries: SalariesData = SalariesData.load(seedDir.resolve("salaries.json"))
    /** The parent portal's premium transfers and photos. */
    val parentPortal = ParentPortalData()
    val studentPortal: StudentPortalData = StudentPortalData.load(seedDir.resolve("student.json"))
    val teacher: TeacherData = TeacherData.load(seedDir.resolve("teacher.json"))

    /** Every parent notification, numbered 1… in time order (announcements, absences, exam results). */
    val parentNotices: List<ParentNotice> = run {
        fun who(studentId: Int) = accounts.firstOrNull { it.studentId == studentId }?.name ?: "#$studentId"
        (announcements.map { ParentNotice(0, null, "General", it.at, it.textTk, it.textRu) } +
            absences.map {
                val d = it.at.take(10)
                ParentNotice(0, it.studentId, "Absence", it.at,
                    "${who(it.studentId)} $d senesinde sapakda bolmady: ${it.lesson}.",
                    "${who(it.studentId)}: пропуск урока $d: ${it.lesson}.")
            } +
            examResults.map {
                ParentNotice(0, it.studentId, "Exam", it.at,
                    "${who(it.studentId)}: ${it.exam} (${it.lesson}) — ${it.score}/${it.maxScore} bal.",
                    "${who(it.studentId)}: ${it.exam} (${it.lesson}) — ${it.score}/${it.maxScore} баллов.")
            })
            .sortedBy { it.createdAt }
            .mapIndexed { i, n -> n.copy(id = i + 1) }
    }

    private val sessionMap = ConcurrentHashMap<String, String>()
    private val outbox = mutableListOf<SentSms>()
    private val qrs = mutableListOf<IssuedQr>()
    private val random = SecureRandom()
    private val devices = mutableMapOf<String, ParentDevice>()
    private val confirmed = mutableMapOf<String, MutableSet<Int>>()

    val smsOutbox: List<SentSms> get() = synchronized(this) { outbox.toList() }
    val issuedQrs: List<IssuedQr> get() = synchronized(this) { qrs.toList() }

    /** Registered parent phones: device id → device. */
    val parentDevices: Map<String, ParentDevice> get() = synchronized(this) { devices.toMap() }

    /** Confirmed notification ids: parent account id → ids. */
    val confirmedNotifications: Map<String, Set<Int>> get() = synchronized(this) { confirmed.mapValues { it.value.toSet() } }

    /** Open sessions: session id → account id. */
    val sessions: Map<String, String> get() = sessionMap.toMap()

    fun account(id: String): Account? = accounts.firstOrNull { it.id == id }

    fun findByLogin(login: String): Account? =
        accounts.firstOrNull { it.login.equals(login.trim(), ignoreCase = true) }

    fun permissionsOf(a: Account): List<String> =
        a.roles.flatMap { rolePermissions[it].orEmpty() }.distinct()

    fun openSession(a: Account): String = randomHex(32).also { sessionMap[it] = a.id }

    fun closeSession(sessionId: String) { sessionMap.remove(sessionId) }

    fun accountForSession(sessionId: String): Account? = sessionMap[sessionId]?.let(::account)

    @Synchronized
    fun changePassword(a: Account, current: String, new: String) {
        if (a.password == null || a.password != current)
            throw ApiException(400, "INVALID_CURRENT_PASSWORD", "Current password is incorrect")
        if (new.length < 6)
            throw ApiException(400, "PASSWORD_TOO_SHORT", "New password must be at least 6 characters")
        a.password = new
    }

    /**
     * Gives every account of [kind] whose phone matches [phone] a new password and records the SMS
     * carrying it. Returns the accounts changed (empty when the phone is unknown).
     */
    @Synchronized
    fun resetPasswordsByPhone(kind: String, phone: String): List<Account> {
        val key = phoneKey(phone) ?: return emptyList()
        val found = accounts.filter { it.kind == kind && it.phone != null && phoneKey(it.phone) == key }
        val now = Instant.now()
        for (a in found) {
            val pw = newPassword()
            a.password = pw
            outbox += SentSms(a.phone!!, a.login, pw, "Login: ${a.login}  Password: $pw", now)
        }
        return found
    }

    /**
     * Gives [a] the password [pw], or a new random one when null; when [sms] and the account has a
     * phone, records the SMS carrying it. Returns the password set.
     */
    @Synchronized
    fun setPassword(a: Account, pw: String?, sms: Boolean): String {
        val password = pw ?: newPassword()
        a.password = password
        if (sms && a.phone != null) outbox += SentSms(a.phone, a.login, password, "Login: ${a.login}  Password: $password", Instant.now())
        return password
    }

    @Synchronized
    fun issueQr(a: Account, lifetimeSeconds: Long): IssuedQr {
        val now = Instant.now()
        qrs.removeAll { it.expiresAt.isBefore(now) }
        return IssuedQr(randomHex(16), a.id, now.plusSeconds(lifetimeSeconds)).also { qrs += it }
    }

    /** The notices for [parent]'s children and the general ones. */
    fun noticesFor(parent: Account): List<ParentNotice> =
        parentNotices.filter { it.studentId == null || it.studentId in parent.childStudentIds }

    /** Registers (or re-registers) [deviceId] for [parent] and returns the notices it has not confirmed. */
    @Synchronized
    fun syncDevice(parent: Account, deviceId: String, appVersion: String, enabled: Boolean): List<ParentNotice> {
        devices[deviceId] = ParentDevice(deviceId, parent.id, appVersion, enabled, Instant.now())
        val done = confirmed[parent.id].orEmpty()
        return noticesFor(parent).filter { it.id !in done }
    }

    /** Marks those of [ids] that are [parent]'s notices as confirmed; returns how many were new. */
    @Synchronized
    fun confirmNotices(parent: Account, ids: List<Int>): Int {
        val own = noticesFor(parent).map { it.id }.toSet()
        val set = confirmed.getOrPut(parent.id) { mutableSetOf() }
        return ids.filter { it in own }.count { set.add(it) }
    }

    /** Forgets [deviceId] if it is registered for [parent]; true if it was. */
    @Synchronized
    fun unregisterDevice(parent: Account, deviceId: String): Boolean =
        devices[deviceId]?.takeIf { it.accountId == parent.id }?.let { devices.remove(deviceId) } != null

    private fun randomHex(bytes: Int): String =
        ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun newPassword(): String {
        val chars = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        return (1..8).map { chars[random.nextInt(chars.length)] }.joinToString("")
    }

    companion object {
        private val json = Json { ignoreUnknownKeys = true }

        fun load(path: Path): Store =
            Store(json.decodeFromString(Seed.serializer(), readSeed(path)), path.toAbsolutePath().parent)

        /** Last 8 digits: "+993 65 123456", "65123456" and "99365123456" are the same phone. */
        fun phoneKey(phone: String): String? =
            phone.filter(Char::isDigit).takeIf { it.length >= 8 }?.takeLast(8)
    }
}
