package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.MutableState
import com.velsara.app.feature.reports.data.FilterOption
import com.velsara.app.feature.reports.data.PayrollPersonDto
import com.velsara.app.feature.reports.data.StagesPerformanceReportDto

// Small state-setter helpers that the screen's event lambdas call to write new
// values into remembered state.

private fun setReportState41(state: MutableState<StagesPerformanceReportDto>, value: StagesPerformanceReportDto) {
    // Replaces the whole report; the object is stored as passed, not copied, so later changes to
    // it made outside this state are not seen as a new write.
    state.value = value
}

/**
 * Compose notices a change only when state.value is assigned, so pass a new list; editing the list
 * already held would not recompose its readers.
 */
private fun setFilterListState38(state: MutableState<List<FilterOption>>, value: List<FilterOption>) {
    state.value = value
}

private fun setFilterListState35(state: MutableState<List<FilterOption>>, value: List<FilterOption>) {
    state.value = value
}

/**
 * Null is accepted and stored, which clears the held Int rather than leaving the old value.
 */
private fun setIntState32(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState29(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setIntState8(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState14(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setIntState20(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun setTextState60_2(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_5(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_8(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState60_11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState63_11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState63_20(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState64_6(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextState64_9(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPersonListState2(state: MutableState<List<PayrollPersonDto>>, value: List<PayrollPersonDto>) {
    state.value = value
}

/**
 * Internal, so other files in this module may call it; the private setters above are reachable
 * only from this file.
 */
internal fun setTextState65_2(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setTextState65_5(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setDialogState17(state: MutableState<SalaryDialog>, value: SalaryDialog) {
    state.value = value
}

private fun setTextStateStatus11(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setTextStateStatus23(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun setTargetState26(state: MutableState<PayrollTarget>, value: PayrollTarget) {
    state.value = value
}
