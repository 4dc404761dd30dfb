/*
 * Click handler that dials a student by opening a tel: URI built from their phone number through
 * the Compose UriHandler.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.ui.platform.UriHandler

import com.velsara.app.feature.students.data.StudentItem

class CallStudentAction(
    private val uriHandler: UriHandler,
    private val s: StudentItem,
) : () -> Unit {
    override fun invoke() {
        uriHandler.openUri("tel:${s.phone}")
    }
}
