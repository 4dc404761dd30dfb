/*
 * Wraps one class student in a no-argument action that calls downloadAgreement with the captured
 * scope and repository and the code "ru".
 */
package com.velsara.app.feature.classes.ui

import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository

import kotlinx.coroutines.CoroutineScope

internal class DownloadRuAgreementAction(
    private val item: ClassStudentItem,
    private val scope: CoroutineScope,
    private val repository: ClassesRepository,
) : () -> Unit {
    override fun invoke() {
        downloadAgreement(scope, repository, item, "ru")
    }
}
