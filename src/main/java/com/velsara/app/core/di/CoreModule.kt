/*
 * Exposes the lazily built CoreServices objects through Koin, so injected instances and direct
 * CoreServices access share the same objects.
 */
package com.velsara.app.core.di

import com.velsara.app.core.update.AppUpdateController
import org.koin.dsl.module

val coreModule = module {
    single { CoreServices.cookieStorage }
    single { CoreServices.api }
    single { CoreServices.parentNotifications }
    single { CoreServices.session }
    // get() resolves the constructor argument from this module's singletons.
    single { AppUpdateController(get()) }
}
