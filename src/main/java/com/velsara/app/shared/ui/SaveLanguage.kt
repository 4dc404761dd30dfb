/*
 * Saves the given language code under the "lang" key, exactly as passed.
 */
package com.velsara.app.shared.ui

import com.velsara.app.core.files.DzPrefs

suspend fun saveLanguage(code: String) {
    DzPrefs.set("lang", code)
}
