package com.velsara.app.feature.dcoin.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.feature.dcoin.data.DcoinOverviewDto
import com.velsara.app.feature.dcoin.data.DcoinRepository
import kotlinx.coroutines.CoroutineScope

// Main content of the screen inside a padded box: a loading box, an error state with retry,
// or the list of the overview once it is loaded.
@Composable
private fun dcoinScreenContent(
    dto: DcoinOverviewDto?,
    firstList: List<*>,
    flag: Boolean,
    secondList: List<*>,
    scope: CoroutineScope,
    repository: DcoinRepository,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    reloadState: MutableState<Int>,
    listState1: MutableState<*>,
    listState2: MutableState<*>,
    listState3: MutableState<*>,
    listState4: MutableState<*>,
    listState5: MutableState<*>,
    listState6: MutableState<*>,
    padding: PaddingValues,
) {
    Box(Modifier.fillMaxSize().padding(padding)) {
        // Branch order matters: loading hides any error, and an error hides loaded data. With no
        // loading, no error and a null dto, the box stays empty.
        when {
            isLoading(loadingState) -> DzLoadingBox()
            // The retry lambda is remembered without keys, so it keeps the first loadingState and
            // reloadState it saw. It sets loading before reloading, so the loading box replaces
            // the error at once.
            errorMessage(errorState) != null -> DzErrorState(
                errorMessage(errorState)!!,
                onRetry = remember { { setLoading(loadingState, true); reload(reloadState) } },
            )
            dto != null -> {
                // Keeping the same lambda avoids rebuilding the list content on every
                // recomposition. The state holders are not keys, so it keeps the instances it
                // first captured.
                val listContent: LazyListScope.() -> Unit =
                    remember(dto, firstList, flag, secondList, scope, repository) {
                        {
                            dcoinListContent(
                                dto, firstList, secondList, flag,
                                listState1, listState2, listState3, listState4, listState5, listState6,
                                scope, repository, reloadState,
                            )
                        }
                    }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    content = listContent,
                )
            }
        }
    }
}
