/*
 * Koin module that registers one shared CmsRepository built from the container's ApiClient.
 */
package com.velsara.app.feature.cms.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.cms.data.CmsRepository
import org.koin.dsl.module

val cmsModule = module {
    single { CmsRepository(get<ApiClient>()) }
}
