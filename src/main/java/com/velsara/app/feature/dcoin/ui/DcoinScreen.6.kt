package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velsara.app.core.ui.components.DzFilterChips
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.feature.dcoin.data.DcoinFinancialReport
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinReason
import com.velsara.app.feature.dcoin.data.DcoinRepository
import com.velsara.app.feature.dcoin.data.DistributionPreview
import com.velsara.app.feature.dcoin.data.SaveReasonRequest
import com.velsara.app.feature.dcoin.data.TransferPreview
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// State readers and setters used by DcoinScreen, the form fields shown in the reason sheet,
// and the save routine that builds the request and starts it in a coroutine.

private val MutableState<String>.currentTkName: String get() = this.value
private val MutableState<String>.currentRuName: String get() = this.value
private val MutableState<String>.currentType: String get() = this.value
private val MutableState<Int>.currentStandard: Int get() = this.value
private val MutableState<Int>.currentOrder: Int get() = this.value
private val MutableState<Boolean>.currentActive: Boolean get() = this.value
private val MutableState<Boolean>.isLoading: Boolean get() = this.value

private fun MutableState<Int>.setStandard(value: Int) { this.value = value }
private fun MutableState<Int>.setOrder(value: Int) { this.value = value }
private fun MutableState<Boolean>.setActive(value: Boolean) { this.value = value }

@Composable
private fun ColumnScope.DcoinFormFields(
    tkName: MutableState<String>,
    ruName: MutableState<String>,
    selectedType: MutableState<String>,
    standardCount: MutableState<Int>,
    sortOrder: MutableState<Int>,
    needsPersonName: MutableState<Boolean>
) {
    DzInput(
        value = tkName.currentTkName,
        onValueChange = remember(tkName) { { value -> tkName.setTkName(value) } },
        label = "Sebäbiň ady (Türkmençe)",
        required = true
    )
    DzInput(
        value = ruName.currentRuName,
        onValueChange = remember(ruName) { { value -> ruName.setRuName(value) } },
        label = "Ady (Rusça)"
    )
    // Only these two values can be selected. Any value other than "award" gets the revoke label.
    DzFilterChips(
        items = listOf("award", "revoke"),
        selected = selectedType.currentType,
        onSelect = remember(selectedType) { { value -> selectedType.setType(value) } },
        labelFor = {
            if (it == "award") "Üstünlik (Award)" else "Etmiş (Revoke)"
        }
    )
    // The input is given bounds of 1 to 10,000, so a standard amount of zero is not offered.
    DzNumberInput(
        label = "Standart möçberi",
        value = standardCount.currentStandard,
        onValueChange = remember(standardCount) { { value -> standardCount.setStandard(value) } },
        min = 1,
        max = 10_000
    )
    // The sort order is bounded from 0 to 999.
    DzNumberInput(
        label = "Tertip №",
        value = sortOrder.currentOrder,
        onValueChange = remember(sortOrder) { { value -> sortOrder.setOrder(value) } },
        min = 0,
        max = 999
    )
    DzSwitchRow(
        label = "Işjeň",
        checked = needsPersonName.currentActive,
        onCheckedChange = remember(needsPersonName) { { value -> needsPersonName.setActive(value) } }
    )
}

private val MutableState<DcoinOverviewDto>.setOverview get() = { value: DcoinOverviewDto -> this.value = value }

private val MutableState<DcoinFinancialReport>.setReport get() = { value: DcoinFinancialReport -> this.value = value }

private val MutableState<List<DcoinReason>>.setReasons get() = { value: List<DcoinReason> -> this.value = value }

private fun MutableState<String>.setQuery(value: String) { this.value = value }
private fun MutableState<String>.setFilter(value: String) { this.value = value }
private fun MutableState<String>.setSearchText(value: String) { this.value = value }
private fun MutableState<String>.setTitle(value: String) { this.value = value }

private val MutableState<DcoinDialog>.setDialog get() = { value: DcoinDialog -> this.value = value }
private fun MutableState<String>.setNote(value: String) { this.value = value }
private fun MutableState<String>.setCode(value: String) { this.value = value }
private fun MutableState<List<DcoinReason>>.setReasonList(value: List<DcoinReason>) { this.value = value }
private fun MutableState<String>.setAmount(value: String) { this.value = value }
private fun MutableState<TransferPreview?>.setTransferPreview(value: TransferPreview?) { this.value = value }
private fun MutableState<String>.setSelectedId(value: String) { this.value = value }
private fun MutableState<DistributionPreview?>.setDistributionPreview(value: DistributionPreview?) { this.value = value }

/**
 * Each read of these properties builds a new setter lambda. The form calls them from inside
 * remembered lambdas, so recomposition does not hand new callbacks to the inputs.
 */
private val MutableState<String>.setTkName get() = { value: String -> this.value = value }
private val MutableState<String>.setRuName get() = { value: String -> this.value = value }
private val MutableState<String>.setType get() = { value: String -> this.value = value }

private fun MutableState<Boolean>.setLoading(value: Boolean) { this.value = value }

private fun saveReason(
    current: DcoinReason?,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    tkName: MutableState<String>,
    ruName: MutableState<String>,
    selectedType: MutableState<String>,
    standardCount: MutableState<Int>,
    sortOrder: MutableState<Int>,
    needsPersonName: MutableState<Boolean>,
    repository: DcoinRepository,
    onDone: MutableState<String>,
    onError: MutableState<String>
) {
    // Set synchronously, so the flag is already true when this function returns. Clearing it is
    // left to saveReasonCoroutine, which receives the same state.
    loading.setLoading(true)
    // The request is built before launching, so it holds the field values from the moment of
    // saving; edits made while the save runs do not change what is sent.
    val request = SaveReasonRequest(
        id = current?.id ?: 0,
        nameTk = tkName.currentTkName.trim(),
        nameRu = ruName.currentRuName.trim(),
        dCoinType = selectedType.currentType,
        standardCount = standardCount.currentStandard,
        sortOrder = sortOrder.currentOrder,
        isActive = needsPersonName.currentActive
    )

    scope.launch {
        saveReasonCoroutine(current, repository, request, onDone, onError, loading)
    }
}
