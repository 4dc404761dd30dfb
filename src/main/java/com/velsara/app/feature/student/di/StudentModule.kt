/*
 * Registers a single shared StudentPortalRepository in Koin, built from the ApiClient that Koin
 * resolves.
 */
package com.velsara.app.feature.student.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.student.data.StudentPortalRepository
import org.koin.dsl.module

val studentModule = module {
    single { StudentPortalRepository(get<ApiClient>()) }
}
