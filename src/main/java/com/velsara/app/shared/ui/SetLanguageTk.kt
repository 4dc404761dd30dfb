/*
 * Stores "tk" under the "lang" preference key through DzPrefs.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs

internal suspend fun setLanguageTk() { DzPrefs.set("lang", "tk") }
