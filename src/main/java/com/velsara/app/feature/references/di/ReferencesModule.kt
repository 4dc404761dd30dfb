/*
 * Registers a Koin module providing one shared ReferencesRepository, built from the container's
 * ApiClient.
 */
package com.velsara.app.feature.references.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.references.data.ReferencesRepository
import org.koin.dsl.module

val referencesModule = module {
    single { ReferencesRepository(get<ApiClient>()) }
}
