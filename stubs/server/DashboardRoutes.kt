// Stand-in for the app's real server, used by the tests and by the README's run command.
// This file: /api/admin/dashboard/* — counters and the coming birthdays of active students, computed from the
// classes, students and site registrations and comments the other areas keep.
package standin

import io.ktor.server.response.respond
import io.ktor.server.routing.Route
import io.ktor.server.routing.get
import io.ktor.server.routing.route
import kotlinx.serialization.Serializable
import java.time.LocalDate
import java.time.temporal.ChronoUnit

@Serializable
data class DashboardStats(val activeClasses: Int, val totalStudents: Int, val pendingRegistrations: Int, val pendingComments: Int)

@Serializable
data class BirthdayUpcomingOut(val id: Int, val name: String, val birthDate: String, val age: Int, val phone: String?, val diffDays: Int)

@Serializable
data class DashboardStatsOut(val stats: DashboardStats, val birthdays: List<BirthdayUpcomingOut>)

@Serializable
data class BirthdayItemOut(val id: Int, val fullname: String, val className: String, val birthday: String, val age: Int, val phone: String, val diffDays: Int)

/** A student whose next birthday is [diffDays] days away, when they turn [age]. */
private class ComingBirthday(val student: Student, val classNames: List<String>, val age: Int, val diffDays: Int)

/** A class runs today when today lies within its dates. */
private fun SchoolClass.runsOn(day: LocalDate) = day >= LocalDate.parse(startDate) && day <= LocalDate.parse(endDate)

/**
 * Active students (in a running class, not quit) whose birthday falls within [days] days from
 * today (0 = today), nearest first.
 */
private fun Store.comingBirthdays(days: Int): List<ComingBirthday> {
    val today = LocalDate.now()
    val running = classes.classes.filter { it.runsOn(today) }.associateBy { it.id }
    val classesOf = classes.enrolments.filter { !it.quit && it.classId in running }
        .groupBy({ it.studentId }, { running.getValue(it.classId).name })
    return students.students.mapNotNull { s ->
        val names = classesOf[s.id] ?: return@mapNotNull null
        val born = s.birthDate?.let(LocalDate::parse) ?: return@mapNotNull null
        var next = born.withYear(today.year)
        if (next < today) next = born.withYear(today.year + 1)
        val diff = ChronoUnit.DAYS.between(today, next).toInt()
        if (diff > days) null else ComingBirthday(s, names.distinct(), next.year - born.year, diff)
    }.sortedBy { it.diffDays }
}

fun Route.dashboardRoutes(store: Store) {
    route("/api/admin/dashboard") {
        get("/stats") {
            call.requireKind(store, Kind.STAFF)
            val today = LocalDate.now()
            val stats = DashboardStats(
                activeClasses = store.classes.classes.count { it.runsOn(today) },
                totalStudents = store.students.students.size,
                pendingRegistrations = store.cms.registrations.count { !it.isRead },
                pendingComments = store.cms.comments.count { !it.isApproved },
            )
            val birthdays = store.comingBirthdays(7).map {
                BirthdayUpcomingOut(it.student.id, it.student.fullName, it.student.birthDate!!, it.age, it.student.mobilePhone.ifBlank { null }, it.diffDays)
            }
            call.respond(DashboardStatsOut(stats, birthdays))
        }

        get("/birthdays") {
            call.requireKind(store, Kind.STAFF)
            val search = call.request.queryParameters["search"]?.trim().orEmpty()
            call.respond(store.comingBirthdays(30).map {
                BirthdayItemOut(
                    it.student.id, it.student.fullName, it.classNames.joinToString(", "), it.student.birthDate!!,
                    it.age, it.student.mobilePhone.ifBlank { "—" }, it.diffDays,
                )
            }.filter { search.isEmpty() || it.fullname.contains(search, ignoreCase = true) || it.className.contains(search, ignoreCase = true) })
        }
    }
}
