/*
 * Gives each screen a distinct destination type, where objects mark screens that take no arguments
 * and data classes carry arguments that are serialized along with the route.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

/**
 * Navigation route definitions. Each screen's route is a serializable type
 * nested inside the interface.
 */
sealed interface AppRoute {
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
}
