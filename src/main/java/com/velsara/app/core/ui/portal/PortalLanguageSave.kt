/*
 * Saves the chosen language code under the "lang" key in DzPrefs.
 */
package com.velsara.app.core.ui.portal

import com.velsara.app.core.files.DzPrefs

suspend fun reloadForLanguage(code: String) {
    DzPrefs.set("lang", code)
}
