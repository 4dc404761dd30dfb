/*
 * Declares navigation routes as objects and data classes under one interface, all marked
 * serializable so each route and its arguments can be encoded; routes without arguments are data
 * objects, while edit routes carry ids.
 */
/*
 * Defines the app's navigation destinations as serializable route values, each carrying the ids
 * its screen needs.
 */
/*
 * Lists the app's navigation destinations as one sealed set, each marked @Serializable so
 * kotlinx.serialization can encode the destination and any arguments it carries.
 */
/*
 * Defines every navigation destination as a serializable sealed route type, so routes can be
 * encoded and matched exhaustively, with any arguments carried as properties.
 */
/*
 * Gives each screen a distinct destination type, where objects mark screens that take no arguments
 * and data classes carry arguments that are serialized along with the route.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

// Here the attendance, blog, books, banner, birthday, branch and avatar request routes are declared.
/**
 * Being sealed, every route is declared here, so a `when` over AppRoute can be exhaustive.
 */
// Navigation destinations: serializable objects and data classes.
/**
 * Navigation route definitions. Each screen's route is a serializable type
 * nested inside the interface.
 */
@Serializable
sealed interface AppRoute {
    @Serializable
    data object Birthday : AppRoute

    @Serializable
    data object Branches : AppRoute

    @Serializable
    data object Banners : AppRoute

    @Serializable
    data object Blog : AppRoute

    /**
     * id defaults to null, so this route can be built without one.
     */
    @Serializable
    data class BlogEdit(
        val id: Int? = null,
    ) : AppRoute

    @Serializable
    data object BooksReport : AppRoute

    /**
     * classId must always be given; attendanceId defaults to null and may be omitted.
     */
    @Serializable
    data class AttendanceEdit(
        val classId: Int,
        val attendanceId: Int? = null,
    ) : AppRoute

    @Serializable
    data object AttendancesReport : AppRoute

    @Serializable
    data object AvatarRequests : AppRoute

    // ── Class ─────────────────────────────────────────────────────────────────

    @Serializable data class ClassDetail(val id: Int) : AppRoute

    /**
     * The id defaults to null, so `ClassEdit()` needs no argument.
     */
    @Serializable data class ClassEdit(val id: Int? = null) : AppRoute

    // ── Category ──────────────────────────────────────────────────────────────

    @Serializable data object Categories : AppRoute

    // ── Attendance catering ───────────────────────────────────────────────────

    @Serializable data object CateringReport : AppRoute

    // ── Class detail sub-routes ───────────────────────────────────────────────

    @Serializable data class ClassExams(val classId: Int) : AppRoute

    /**
     * `classId` names the same class as ClassDetail's `id`.
     */
    @Serializable data class ClassAttendances(val classId: Int) : AppRoute

    @Serializable data object Dashboard : AppRoute
    @Serializable data object CmsHub : AppRoute
    @Serializable data object Classes : AppRoute
    /**
     * examId defaults to null, so a route built from classId alone carries no exam id.
     */
    @Serializable data class ExamEdit(val classId: Int, val examId: Int? = null) : AppRoute
    @Serializable data object Dcoin : AppRoute
    @Serializable data object Comments : AppRoute
    @Serializable data object DuplicateCardsReport : AppRoute
    @Serializable data object DailyInvoicesReport : AppRoute
    /**
     * type is optional and defaults to null.
     */
    @Serializable data class EventRegistrations(val type: String? = null) : AppRoute

    /**
     * Argument-free destinations are singletons, so each encodes by its type alone.
     */
    @Serializable data object StudentProfile : AppRoute
    @Serializable data object StudentEvents : AppRoute

    @Serializable data object Stages : AppRoute
    @Serializable data object StagesReport : AppRoute
    @Serializable data object StopList : AppRoute

    @Serializable data class StudentDetail(val id: Int) : AppRoute
    @Serializable data class StudentClasses(val id: Int) : AppRoute
    // The id is optional and is left out of the encoded route while it is null.
    @Serializable data class StudentEdit(val id: Int? = null) : AppRoute

    @Serializable data object StudentSummerCamp : AppRoute
    @Serializable data object Students : AppRoute
    @Serializable data object Subjects : AppRoute
    @Serializable data object TestResults : AppRoute
    /**
     * A route built as Timetable() carries openImport = false unless the caller sets it.
     */
    @Serializable data class Timetable(val openImport: Boolean = false) : AppRoute
    @Serializable data object UnpaidStudentsReport : AppRoute
    /**
     * The id defaults to null, so UserEdit() and UserEdit(5) are different route values.
     */
    @Serializable data class UserEdit(val id: Int? = null) : AppRoute
    @Serializable data object Users : AppRoute
    @Serializable data object WaitingList : AppRoute

    // ── Media ─────────────────────────────────────────────────────────────
    @Serializable data object Videos : AppRoute

    // ── Routes that screens and menus name ────────────────────────────────────
    @Serializable data object Settings : AppRoute
    @Serializable data object More : AppRoute
    @Serializable data object Roles : AppRoute
    @Serializable data object SmsCenter : AppRoute
    @Serializable data object QrScanner : AppRoute
    @Serializable data object Invoices : AppRoute
    @Serializable data object Prices : AppRoute
    @Serializable data class InvoiceEdit(val id: Int? = null, val classStudentId: Int? = null) : AppRoute
    @Serializable data object ParentsManage : AppRoute
    @Serializable data object Shifts : AppRoute
    @Serializable data object Rooms : AppRoute
    @Serializable data object Relatives : AppRoute
    @Serializable data object Feedback : AppRoute
    @Serializable data object SiteEvents : AppRoute
    @Serializable data object Localization : AppRoute
    @Serializable data object GeneralReport : AppRoute
    @Serializable data object PerformanceReport : AppRoute
    @Serializable data object ReportsHub : AppRoute
    @Serializable data class SalariesReport(val pendingAction: String? = null) : AppRoute
}
