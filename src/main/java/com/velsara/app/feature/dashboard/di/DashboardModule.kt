package com.velsara.app.feature.dashboard.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.dashboard.data.DashboardRepository
import org.koin.dsl.module

val dashboardModule = module {

    /**
     * DashboardRepository — one instance, shared by everything that
     * resolves it via get().
     */
    single {
        // Resolution throws if no loaded Koin module provides an ApiClient definition.
        DashboardRepository(api = get<ApiClient>())
    }
}
