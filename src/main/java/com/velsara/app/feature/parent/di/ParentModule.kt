/*
 * Koin module supplying the parent portal repository.
 */
package com.velsara.app.feature.parent.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.parent.data.ParentPortalRepository
import org.koin.dsl.module

val parentModule = module {
    // single yields one instance per Koin container, built from ApiClient.
    single { ParentPortalRepository(get<ApiClient>()) }
}
