package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Toll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.UriHandler

import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository

import kotlinx.coroutines.CoroutineScope

/** One student row of the class list, with the actions the current role may use. */
class StudentItemContent(
    private val items: List<ClassStudentItem>,
    private val isTeacher: Boolean,
    private val onNavigate: (Any) -> Unit,
    private val uriHandler: UriHandler,
    private val sessionRepo: SessionRepository,
    private val scope: CoroutineScope,
    private val repository: ClassesRepository,
    private val classId: Int,
    private val info: ClassInfoDto,
    private val d: ClassDetailDto,
    private val dialog: MutableState<ClassDialog?>,
    private val reloadKey: MutableState<Int>,
) {
    /**
     * Runs once per row. Callbacks are remembered and keyed on this row's item, so they are
     * rebuilt when the item changes.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        // i must be a valid index into items, or this throws.
        val s = items[i]
        // buildList is inline, so remember can be called inside it. Actions keep the order they
        // are added in, and the role and permission flags decide which remember calls run.
        val actions = buildList {
            if (!isTeacher) {
                add(
                    DzAction(
                        label = if (s.invoiceId > 0) "Faktura (üýtgetmek)" else "Faktura döretmek",
                        icon = Icons.Default.Receipt,
                        onClick = remember(onNavigate, s) { invoiceAction(onNavigate, s) }
                    )
                )
            }
            // Depends only on canAwardDcoin, so teachers can get this action too.
            if (d.canAwardDcoin) {
                add(
                    DzAction(
                        label = "Dcoin sylaglamak / yzyna almak",
                        icon = Icons.Default.Toll,
                        onClick = remember(s) { dcoinAction(s) { c -> dialog.value = c } }
                    )
                )
            }
            // Class swap needs both a non-teacher role and canManageStudents.
            if (!isTeacher && d.canManageStudents) {
                add(
                    DzAction(
                        label = "Klas çalyş",
                        icon = Icons.Default.SwapHoriz,
                        onClick = remember(s) { classSwapAction(s) { c -> dialog.value = c } }
                    )
                )
            }
            if (!isTeacher) {
                add(
                    DzAction(
                        label = "TM (.docx) Şertnama",
                        icon = Icons.Default.Description,
                        onClick = remember(scope, repository, s) {
                            // Rebuilt whenever scope, repository or the row's item changes.
                            tmDocxAction(
                                s = s,
                                scope = scope,
                                repository = repository,
                            )
                        }
                    )
                )
                add(
                    DzAction(
                        label = "RU (.docx) Şertnama",
                        icon = Icons.Default.Description,
                        onClick = remember(scope, repository, s) {
                            ruDocxAction(
                                s = s,
                                scope = scope,
                                repository = repository,
                            )
                        }
                    )
                )
            }
            // Quit and Delete use the same condition as class swap.
            if (d.canManageStudents && !isTeacher) {
                add(
                    DzAction(
                        label = "Synpdan çykar (Quit)",
                        icon = Icons.Default.Flag,
                        onClick = remember(s) { quitAction(s) { c -> dialog.value = c } }
                    )
                )
                // The only action marked destructive.
                add(
                    DzAction(
                        label = "Poz (Delete)",
                        icon = Icons.Default.Delete,
                        destructive = true,
                        onClick = remember(s) { deleteAction(s) { c -> dialog.value = c } }
                    )
                )
            }
        }

        // Teachers don't get a link to the student profile.
        val onNavigateProfile = if (!isTeacher) {
            remember(onNavigate, s) { studentProfileAction(onNavigate, s) }
        } else {
            null
        }
        // Not keyed on the item, so the row's phone callback depends only on uriHandler.
        val onOpenUri = remember(uriHandler) { openUriAction(uriHandler) }
        // classId is a key, so the tap callback is rebuilt when the class changes, not only when
        // the item does.
        val onTap = remember(sessionRepo, scope, repository, classId, s) {
            studentAction(
                item = s,
                sessionRepo = sessionRepo,
                scope = scope,
                repository = repository,
                classId = classId,
                setDialog = { dialog.value = it },
                setReloadKey = { reloadKey.value = it },
            )
        }

        // tracksBooks comes from class info, so it is the same for every row.
        StudentCard(
            item = s,
            isTeacherPanel = isTeacher,
            actions = actions,
            onNavigateToProfile = onNavigateProfile,
            onOpenPhone = onOpenUri,
            onGroupTap = onTap,
            tracksBooks = info.tracksBooks,
        )
    }
}
