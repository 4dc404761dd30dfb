/*
 * Declares navigation routes as objects and data classes under one interface, all marked
 * serializable so each route and its arguments can be encoded; routes without arguments are data
 * objects, while edit routes carry ids.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

// Here the attendance, blog, books, banner, birthday, branch and avatar request routes are declared.
interface AppRoute {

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

}
