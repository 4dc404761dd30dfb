package com.velsara.app.feature.students.di

import com.velsara.app.core.network.ApiClient
import com.velsara.app.feature.students.data.StudentsRepository
import org.koin.dsl.module

val studentsModule = module {
    // One shared repository; ApiClient comes from the core module.
    single { StudentsRepository(get<ApiClient>()) }
}
