/*
 * Registers one shared InvoicesRepository with Koin, built from the ApiClient that the container
 * already provides.
 */
package com.velsara.app.feature.invoices.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.invoices.data.InvoicesRepository
import org.koin.dsl.module

val invoicesModule = module {
    single { InvoicesRepository(get<ApiClient>()) }
}
