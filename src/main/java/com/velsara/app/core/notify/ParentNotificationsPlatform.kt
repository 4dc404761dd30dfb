/*
 * Groups the device services needed for parent notifications: support and permission checks,
 * showing and clearing notifications, scheduling, the app version, and string key-value storage.
 * The Device object forwards each member to DzNotifier, AppUpdater.versionName or DzPrefs, so
 * another implementation can be substituted.
 */
package com.velsara.app.core.notify

import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.update.AppUpdater

interface ParentNotificationsPlatform {
    val isSupported: Boolean
    val appVersion: String

    fun isAllowed(): Boolean
    fun show(id: Int, title: String, text: String): Boolean
    fun clearAll()
    fun schedule()
    fun cancelSchedule()

    suspend fun load(key: String): String?
    suspend fun save(key: String, value: String)

    object Device : ParentNotificationsPlatform {
        // These are getters rather than stored values, so every read asks DzNotifier or AppUpdater
        // again.
        override val isSupported: Boolean get() = DzNotifier.isSupported()
        override val appVersion: String get() = AppUpdater.versionName
        override fun isAllowed(): Boolean = DzNotifier.isAllowed()
        override fun show(id: Int, title: String, text: String): Boolean = DzNotifier.show(id, title, text)
        override fun clearAll() = DzNotifier.clearAll()
        override fun schedule() = DzNotifier.schedule()
        override fun cancelSchedule() = DzNotifier.cancelSchedule()
        override suspend fun load(key: String): String? = DzPrefs.get(key)
        override suspend fun save(key: String, value: String) = DzPrefs.set(key, value)
    }
}
