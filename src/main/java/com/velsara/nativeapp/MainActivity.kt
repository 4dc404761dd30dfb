/*
 * Starts the app as one Compose activity: onCreate sets ApiConfig's debug flag from the build,
 * hands the activity to DzFiles, starts Koin with the core module and every feature module, then
 * shows App. Koin is started only when no global Koin context exists yet, since startKoin throws
 * if one is already running. A second onCreate in the same process, such as a recreated activity,
 * therefore reuses the first context instead of failing.
 */
package com.velsara.nativeapp

import android.content.pm.ApplicationInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.velsara.app.core.di.coreModule
import com.velsara.app.core.files.DzFiles
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.feature.dcoin.di.dcoinModule
import com.velsara.app.feature.cms.di.cmsModule
import com.velsara.app.feature.invoices.di.invoicesModule
import com.velsara.app.feature.classes.di.classesModule
import com.velsara.app.feature.dashboard.di.dashboardModule
import com.velsara.app.feature.parent.di.parentModule
import com.velsara.app.feature.references.di.referencesModule
import com.velsara.app.feature.reports.di.reportsModule
import com.velsara.app.feature.sms.di.smsModule
import com.velsara.app.feature.timetable.di.timetableModule
import com.velsara.app.feature.student.di.studentModule
import com.velsara.app.feature.teacher.di.teacherModule
import com.velsara.app.feature.users.di.usersModule
import com.velsara.app.feature.students.di.studentsModule
import com.velsara.app.shared.App
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/** The app's single activity: sets up the platform services and Koin, then shows [App]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_DEBUGGABLE is one bit of applicationInfo.flags, so the masked value is non-zero
        // only for a debuggable build and isDebug follows the build, not a runtime setting.
        ApiConfig.isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Runs before Koin starts and before any composable is set, so both find DzFiles already
        // holding the activity.
        DzFiles.init(this)
        if (GlobalContext.getOrNull() == null) {
            startKoin { modules(coreModule, parentModule, studentModule, studentsModule, invoicesModule, classesModule, cmsModule, smsModule, timetableModule, reportsModule, dcoinModule, dashboardModule, usersModule, referencesModule, teacherModule) }
        }
        setContent { App() }
    }
}
