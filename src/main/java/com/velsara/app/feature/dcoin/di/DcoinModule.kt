/*
 * Koin module that registers one shared DcoinRepository, built from the ApiClient resolved in the
 * same container.
 */
package com.velsara.app.feature.dcoin.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.dcoin.data.DcoinRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val dcoinModule: Module = module {
    single { DcoinRepository(get<ApiClient>()) }
}
