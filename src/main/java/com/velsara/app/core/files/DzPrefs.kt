package com.velsara.app.core.files

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Key/value preferences kept as a tiny "key=value" file in the app's
 * private storage, cached in memory after the first read.
 */
object DzPrefs {
    private const val FILE = "dz_prefs.txt"
    private val mutex = Mutex()
    private var cache: MutableMap<String, String>? = null

    private suspend fun load(): MutableMap<String, String> {
        // Callers hold the mutex, so the first read fills the cache once and later calls reuse it.
        cache?.let { return it }
        val raw = DzFiles.readPrivateText(FILE).orEmpty()
        val map = raw.lines().mapNotNull { line ->
            val i = line.indexOf('=')
            // Splits at the first '=' so values may contain '='; lines with no '=' or an empty key
            // are dropped.
            if (i > 0) line.substring(0, i) to line.substring(i + 1) else null
        }.toMap().toMutableMap()
        cache = map
        return map
    }

    suspend fun get(key: String): String? = mutex.withLock { load()[key] }

    suspend fun set(key: String, value: String): Unit = mutex.withLock {
        val map = load()
        map[key] = value
        // The whole map is rewritten on every set.
        DzFiles.writePrivateText(FILE, map.entries.joinToString("\n") { "${it.key}=${it.value}" })
    }
}
