/*
 * Koin module that provides one shared SmsRepository, whose constructor argument Koin resolves
 * through get().
 */
package com.velsara.app.feature.sms.di

import com.velsara.app.feature.sms.data.SmsRepository
import org.koin.dsl.module

val smsModule = module {
    single { SmsRepository(get()) }
}
