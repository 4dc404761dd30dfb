package com.velsara.app.feature.reports.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.reports.data.PayrollPersonDto
import com.velsara.app.feature.reports.data.ReportsRepository

@Composable
private fun StatusSheet(
    repository: ReportsRepository,
    year: Int,
    month: Int,
    statusText: String,
    initialPersonId: Int?,
    preferFixed: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val people = remember { mutableStateOf<List<PayrollPersonDto>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    // Zero means no person is chosen, and saving stays disabled until a positive id is set.
    val personId = remember { mutableStateOf(0) }
    val statusKey = remember { mutableStateOf("Mugallym") }
    val minRate = remember { mutableStateOf(40) }
    val maxRate = remember { mutableStateOf(60) }
    val official = remember { mutableStateOf(true) }
    val fixedSalary = remember { mutableStateOf("0") }
    val saving = remember { mutableStateOf(false) }

    // Loads the people of the month once and preselects the initial person, if any.
    LaunchedEffect(Unit) {
        val result = repository.getPayrollPeople(year, month)
        if (result.isSuccess) {
            val list = result.getOrDefault(emptyList())
            people.value = list
            // A null id, or one absent from the loaded list, leaves the default form values.
            val dto = initialPersonId?.let { pid -> list.find { it.userId == pid } }
            if (dto != null) {
                statusSheetApplyPerson(personId, statusKey, minRate, maxRate, official, fixedSalary, dto)
                // Runs after the person's values are applied, so a fixed-salary request overrides
                // that person's stored status.
                if (preferFixed && statusKey.value != "Fiks") {
                    statusKey.value = "Fiks"
                }
            }
        }
        result.exceptionOrNull()?.let { DzMessenger.show("Işgärleriň sanawyny ýükläp bolmady") }
        // Cleared on failure too, so the sheet never stays in its loading state.
        loading.value = false
    }

    val yarymFiks = statusKey.value == "Fiks"
    val fixedSalaryValue = DzNum.parse(fixedSalary.value)
    // In fixed mode, saving also needs the salary text to parse to a number of at least zero.
    DzFormSheet(
        title = "Aýlyk statusy",
        onDismiss = onDismiss,
        saving = saving.value,
        canSave = personId.value > 0 && (!yarymFiks || (fixedSalaryValue != null && fixedSalaryValue >= 0.0)),
        onConfirm = remember(scope, repository, year, month, yarymFiks, fixedSalaryValue, onConfirm) {
            {
                // yarymFiks and fixedSalaryValue are captured as values, hence remember keys;
                // state holders are read when saving runs.
                statusSheetSave(
                scope,
                saving,
                repository,
                year,
                month,
                yarymFiks,
                fixedSalaryValue,
                personId,
                statusKey,
                minRate,
                maxRate,
                official,
                onConfirm
                )
            }
        },
        content = {
            statusSheetContent(
                yarymFiks,
                statusText,
                loading,
                people,
                personId,
                statusKey,
                minRate,
                maxRate,
                official,
                fixedSalary,
                this
            )
        },
    )
}
