/*
 * Koin module that provides one shared ClassesRepository, built with the ApiClient resolved from
 * the container.
 */
package com.velsara.app.feature.classes.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.classes.data.ClassesRepository
import org.koin.dsl.module

val classesModule = module {
    single { ClassesRepository(get<ApiClient>()) }
}
