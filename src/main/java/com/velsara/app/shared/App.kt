package com.velsara.app.shared

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.files.DzImageLoaderSetup
import com.velsara.app.core.network.ApiClient
import com.velsara.app.core.notify.ParentNotifications
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.theme.DzTheme
import com.velsara.app.core.update.AppUpdateController
import com.velsara.app.feature.parent.data.ParentPortalRepository
import com.velsara.app.feature.student.data.StudentPortalRepository
import com.velsara.app.shared.ui.AppUpdatePrompt
import com.velsara.app.shared.ui.LoginScreen
import com.velsara.app.shared.ui.ParentNotificationsEffect
import com.velsara.app.shared.ui.SplashScreen

import org.koin.compose.koinInject

/** The app's root: restores the settings and the session, then shows splash, login or the role's home. */
@Composable
fun App() {
    DzTheme {
        val client = koinInject<ApiClient>()
        val sessionRepo = koinInject<SessionRepository>()
        val portalRepo = koinInject<StudentPortalRepository>()
        val parentRepo = koinInject<ParentPortalRepository>()

        DzImageLoaderSetup(client)

        var isInitialLoading by remember { mutableStateOf(true) }
        val isAuthed by sessionRepo.isAuthenticated.collectAsState()

        // Restore settings and the current user once before leaving the splash screen
        LaunchedEffect(Unit) {
            CoreServices.restoreSettings()
            sessionRepo.fetchMe()
            // This runs only after both restore and fetchMe finish, so the login-or-main
            // choice sees the restored session.
            isInitialLoading = false
        }

        if (isInitialLoading) {
            SplashScreen()
        } else if (!isAuthed) {
            // onLoginSuccess can stay empty because the switch to the main scaffold follows
            // isAuthed, not this callback.
            LoginScreen(sessionRepo, portalRepo, parentRepo, onLoginSuccess = {})
        } else {
            MainAppScaffold(sessionRepo, portalRepo, parentRepo)
            val isParent = sessionRepo.isParent()
            // ParentNotifications is resolved only once a user is authenticated.
            val parentNotifications = koinInject<ParentNotifications>()
            ParentNotificationsEffect(isParent, parentNotifications)
        }

        // The update prompt appears on both the login and main screens, but never during the
        // splash.
        if (!isInitialLoading) {
            val updateController = koinInject<AppUpdateController>()
            AppUpdatePrompt(updateController)
        }
    }
}
