/*
 * Click handler that selects one test result by writing it into a shared delegate slot.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.MutableState

import com.velsara.app.feature.cms.data.TestResultItem

internal class SelectTestResultAction(
    private val result: TestResultItem,
    private val delDelegate: MutableState<TestResultItem?>,
) : Function0<Unit> {
    override fun invoke() {
        // Overwrites any result held before, so the most recent click wins.
        delDelegate.value = result
    }
}
