/*
 * Koin module that provides one shared TimetableRepository, built with the ApiClient resolved from
 * the container.
 */
package com.velsara.app.feature.timetable.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.timetable.data.TimetableRepository
import org.koin.dsl.module

val timetableModule = module {
    single { TimetableRepository(get<ApiClient>()) }
}
