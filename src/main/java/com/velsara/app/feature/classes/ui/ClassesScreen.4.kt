/*
 * Builds the classes screen body from state the caller owns: an optional search field above one
 * content area, which shows loading, an error with retry, an empty notice, or the class list with
 * an optional footer. The composable holds no state of its own. Every flag and the query arrive as
 * MutableState holders, and the classes as a SnapshotStateList, so changes made elsewhere
 * recompose it.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Class
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.feature.classes.data.ClassItem

@Composable
internal fun ClassesScreenLambda55(hideSearch: Boolean, list: SnapshotStateList<ClassItem>, listState: LazyListState, repository: SessionRepository, onItemClick: (ClassItem) -> Unit, searchQuery: MutableState<String>, isLoading: MutableState<Boolean>, errorMessage: MutableState<String?>, retryCount: MutableState<Int>, isExpanded: MutableState<Boolean>, isSelected: MutableState<Boolean>, showFooter: MutableState<Boolean>, padding: PaddingValues) {
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(padding)) {
            // hideSearch is a plain Boolean, so toggling it only takes effect when the caller
            // recomposes with a new value.
            if (!hideSearch) {
                DzSearchField(
                    searchQuery = ClassesScreenLambda17(searchQuery),
                    onQueryChange = { ClassesScreenLambda18(searchQuery, it) },
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    placeholder = "Synp ady boýunça..."
                )
            }

            when {
                // Branches are tested in order, so loading wins over a pending error and an error
                // wins over an empty list; only a non-loading, error-free state with classes
                // reaches the list.
                ClassesScreenLambda8(isLoading) -> DzLoadingBox(message = "Ýüklenýär...")
                ClassesScreenLambda14(errorMessage) != null -> DzErrorState(
                    message = ClassesScreenLambda14(errorMessage)!!,
                    onRetry = { ClassesScreenLambda42(retryCount, ClassesScreenLambda41(retryCount) + 1) }
                )
                list.isEmpty() -> DzEmptyState(title = "Synplar tapylmady", icon = Icons.Default.Class)
                else -> {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        state = listState,
                        contentPadding = PaddingValues(16.dp, 4.dp, 16.dp, 88.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // Items are keyed by classId, so two classes sharing an id make LazyColumn
                        // throw; stable keys also let listState keep the scroll position when
                        // items move.
                        items(list.size, key = { list[it].classId }) { index ->
                            ClassesScreenItem(list, index, repository, onItemClick, isExpanded, isSelected)
                        }
                        // The footer is appended after the last class only while the flag is set.
                        if (ClassesScreenLambda11(showFooter)) {
                            item { ClassesFooter() }
                        }
                    }
                }
            }
        }
}
