package com.velsara.app.core.notify

import android.app.job.JobParameters
import android.app.job.JobService
import com.velsara.app.core.di.CoreServices
import com.velsara.app.core.update.AppUpdater
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * On each run we restore the settings and sync the parent notifications, giving up
 * after a minute. The job is marked finished once the coroutine returns or fails.
 */
class ParentNotificationJob : JobService() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var running: Job? = null

    override fun onStartJob(params: JobParameters): Boolean {
        DzNotifier.init(this)
        AppUpdater.init(this)
        running = scope.launch {
            try {
                withTimeoutOrNull(60_000) {
                    CoreServices.restoreSettings()
                    CoreServices.parentNotifications.sync()
                }
            } finally {
                // Runs on success, timeout, failure or cancel; false asks for no reschedule.
                jobFinished(params, false)
            }
        }
        // Returning true keeps the job open while the coroutine works; jobFinished in the finally
        // block closes it.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        // Returning true asks the system to reschedule the stopped run.
        running?.cancel()
        return true
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
