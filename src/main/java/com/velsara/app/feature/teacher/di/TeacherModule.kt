/*
 * Registers one shared TeacherRepository in Koin, built from the injected ApiClient.
 */
package com.velsara.app.feature.teacher.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.teacher.data.TeacherRepository
import org.koin.dsl.module

val teacherModule = module {
    single { TeacherRepository(get<ApiClient>()) }
}
