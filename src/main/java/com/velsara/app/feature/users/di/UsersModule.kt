/*
 * Registers a Koin module with one shared UsersRepository built from the injected ApiClient.
 */
package com.velsara.app.feature.users.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.users.data.UsersRepository
import org.koin.dsl.module

val usersModule = module {
    single { UsersRepository(get<ApiClient>()) }
}
