/*
 * Holds a saved student's id; the parent deactivation count defaults to zero.
 */
package com.velsara.app.feature.students.data

data class SaveStudentResult(
    val id: Int,
    val parentAccountsDeactivated: Int = 0,
)
