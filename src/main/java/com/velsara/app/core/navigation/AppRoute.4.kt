/*
 * Defines every navigation destination as a serializable sealed route type, so routes can be
 * encoded and matched exhaustively, with any arguments carried as properties.
 */
package com.velsara.app.core.navigation

import kotlinx.serialization.Serializable

@Serializable
sealed interface AppRoute {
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
}
