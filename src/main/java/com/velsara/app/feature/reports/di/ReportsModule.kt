/*
 * Koin module supplying one shared ReportsRepository, its argument resolved by get().
 */
package com.velsara.app.feature.reports.di

import com.velsara.app.feature.reports.data.ReportsRepository
import org.koin.dsl.module

val reportsModule = module {
    single { ReportsRepository(get()) }
}
