package com.velsara.app.core.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.velsara.app.core.R
import com.velsara.app.core.i18n.L

/**
 * Single entry point for the "parent-messages" notifications.
 *
 * Holds the application context (call [init] once) so callers can post a
 * system notification without passing a Context around.
 *
 * Designed to be **best-effort**: if the permission is denied or the
 * channel is closed, every entry point no-ops silently.
 */
object DzNotifier {

    /**
     * The system stores channels by this id, so renaming it creates a new channel and leaves the
     * user's settings on the old one.
     */
    private const val CHANNEL = "parent_messages"

    /**
     * Every post uses this tag, so cancelling one notification needs both this tag and its id.
     */
    private const val TAG = "parent_message"

    private var context: Context? = null

    /** Keeps the application context of [context]. */
    fun init(context: Context) {
        // Only the application context is kept, so this object never holds on to an Activity.
        this.context = context.applicationContext
    }

    private fun getManager(): NotificationManagerCompat? = context?.let(NotificationManagerCompat::from)

    /** Was [init] ever called? */
    fun isSupported(): Boolean = context != null

    /**
     * `false` once the user has turned off app-level or channel-level
     * notifications.
     */
    fun isAllowed(): Boolean {
        val mgr = getManager() ?: return false
        if (!mgr.areNotificationsEnabled()) return false
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            true
        } else {
            // A channel not yet created counts as allowed. Below O only the app-level switch
            // matters.
            mgr.getNotificationChannel(CHANNEL)
                ?.let { it.importance != NotificationManager.IMPORTANCE_NONE }
                ?: true
        }
    }

    /** Called on every [show]; creating an existing channel is a no-op. */
    private fun createChannel(app: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = app.getSystemService(NotificationManager::class.java)
        nm?.createNotificationChannel(
            NotificationChannel(
                CHANNEL,
                L.notifyChannel,
                NotificationManager.IMPORTANCE_HIGH,
            ),
        )
    }

    /**
     * Posts a tap-to-open notification carrying [title] / [text].
     *
     * Returns `true` if a notification was actually posted.
     */
    fun show(id: Int, title: String, text: String): Boolean {
        val app = context ?: return false
        // The channel is created before the check so isAllowed can find it. Creating it again does
        // not undo an importance the user lowered.
        createChannel(app)
        if (!isAllowed()) return false

        // This is null when the package has no launcher activity, and the notification is then
        // posted with no tap action.
        val tap = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?.let { intent ->
                PendingIntent.getActivity(
                    app,
                    0,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            }

        // As a Long, 0xFF1ABB9C is above Int.MAX_VALUE. toInt keeps the same 32 bits, an ARGB
        // value with alpha 0xFF.
        val notification = NotificationCompat.Builder(app, CHANNEL)
            .setSmallIcon(R.drawable.ic_dz_notification)
            .setColor(0xFF1ABB9C.toInt())
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setContentIntent(tap)
            .setAutoCancel(true)
            .build()

        // A post that throws is reported as false, which keeps show best-effort.
        return try {
            // The same tag and id replace an existing notification instead of adding a second one.
            NotificationManagerCompat.from(app).notify(TAG, id, notification)
            true
        } catch (_: Exception) {
            false
        }
    }

    /** Cancel every notification this app has posted. */
    fun clearAll() {
        // This removes every notification of the app, not only those posted with TAG.
        getManager()?.cancelAll()
    }

    // ----------------------------------------------------------------------
    // Background polling — JobScheduler periodic job run by
    // [ParentNotificationJob].
    // ----------------------------------------------------------------------

    private const val JOB_ID = 4101

    /** Repeat interval: 15 minutes. */
    private const val PERIOD_MS = 15L * 60L * 1000L

    /** Flex window — the OS may delay the run inside this window. */
    private const val FLEX_MS = 5L * 60L * 1000L

    private fun getScheduler(): JobScheduler? =
        context?.getSystemService(JobScheduler::class.java)

    /** Idempotent. Safe to call on every cold-start. */
    fun schedule() {
        val app = context ?: return
        val sched = getScheduler() ?: return
        // Skip if the job is already scheduled with the same interval.
        val existing = sched.getPendingJob(JOB_ID)
        // If the interval differs, for example after PERIOD_MS changes, this falls through and the
        // job under JOB_ID is replaced. PERIOD_MS is 900000 ms and FLEX_MS is 300000 ms.
        if (existing != null && existing.intervalMillis == PERIOD_MS) return
        // setPersisted keeps the job across reboots and needs the RECEIVE_BOOT_COMPLETED
        // permission.
        sched.schedule(
            JobInfo.Builder(JOB_ID, ComponentName(app, ParentNotificationJob::class.java))
                .setPeriodic(PERIOD_MS, FLEX_MS)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build(),
        )
    }

    /** Cancel the periodic poll. */
    fun cancelSchedule() {
        getScheduler()?.cancel(JOB_ID)
    }

    // ----------------------------------------------------------------------
    // Battery optimisation
    // ----------------------------------------------------------------------

    /** Whether this package is exempt from battery optimisations. */
    fun isBatteryUnrestricted(): Boolean {
        val app = context ?: return true   // best-effort: do not block the UI
        val pm = app.getSystemService(PowerManager::class.java)
        return pm!!.isIgnoringBatteryOptimizations(app.packageName)
    }

    /**
     * Asks the system to exempt this package from battery optimisations.
     */
    fun requestBatteryUnrestricted() {
        val app = context ?: return
        // Fall back to the global list if the per-package prompt can't be opened.
        val perPackage = Intent(
            Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
            Uri.parse("package:${app.packageName}"),
        )
        if (!open(perPackage)) {
            open(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        }
    }

    /**
     * Opens this app's notification settings, falling back to the
     * app-detail settings page.
     */
    fun openSettings() {
        val app = context ?: return
        val raw = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:${app.packageName}"),
        )
        // ACTION_APP_NOTIFICATION_SETTINGS exists only from O, so older devices get the
        // app-details page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            open(raw)
            return
        }
        val channel = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
        if (!open(channel)) open(raw)
    }

    private fun open(intent: Intent): Boolean {
        return try {
            // NEW_TASK is required because the application context is not an Activity.
            context?.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (_: Exception) {
            false
        }
    }
}
