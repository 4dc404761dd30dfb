package com.velsara.app.core.notify

import android.Manifest
import android.os.Build
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf

/**
 * Returns a trigger that asks for notification permission.
 *
 * If notifications are already allowed, [onResult] gets `true` at once.
 * On Android 13+ this launches the runtime dialog (`POST_NOTIFICATIONS`)
 * and reports [DzNotifier.isAllowed] afterwards. Below Android 13 it opens
 * the notification settings and reports `false`.
 */
@Composable
fun rememberNotificationRequest(onResult: (Boolean) -> Unit): () -> Unit {
    // Timestamp of the most recent request launch (elapsed-realtime, monotonic
    // — immune to wall-clock changes).
    val launchedAt = remember { mutableLongStateOf(0L) }
    // The granted flag is ignored. isAllowed is read again so that a disabled channel still counts
    // as not allowed.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { _ ->
        // A denial within 400 ms means the system dialog never appeared;
        // send the user to the settings page instead.
        val allowed = DzNotifier.isAllowed()
        // launchedAt is set just before each launch. A launch at 10000 and a callback at 10250
        // give 250 ms, which is under 400.
        if (!allowed && (SystemClock.elapsedRealtime() - launchedAt.longValue) < 400) {
            DzNotifier.openSettings()
        }
        onResult(allowed)
    }
    return remember(onResult, launcher) {
        {
            if (DzNotifier.isAllowed()) {
                onResult(true)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launchedAt.longValue = SystemClock.elapsedRealtime()
                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                // Below 33 there is no runtime permission; the user
                // must enable notifications in system Settings.
                DzNotifier.openSettings()
                // This reports false at once. What the user does in Settings is not observed, so
                // callers must check again later.
                onResult(false)
            }
        }
    }
}
