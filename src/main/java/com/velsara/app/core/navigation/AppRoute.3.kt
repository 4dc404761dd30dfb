/*
 * Lists the app's navigation destinations as one sealed set, each marked @Serializable so
 * kotlinx.serialization can encode the destination and any arguments it carries.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

// Navigation destinations: serializable objects and data classes.
sealed interface AppRoute {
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
}
