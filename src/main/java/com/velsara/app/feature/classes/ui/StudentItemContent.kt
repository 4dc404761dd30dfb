/*
 * Renders one student row of a class list. It picks the student at the given index, builds the
 * actions allowed by isTeacher and the permissions on d, and passes them to StudentCard with the
 * tap, profile and phone callbacks. The shared state is given once to the constructor: the dialog
 * and reloadKey MutableStates, the scope and the repository. Each invoke call wraps that state
 * into callback objects. Those objects are created through remember, so they survive recomposition
 * until one of their keys changes.
 */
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

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.feature.classes.data.ClassDetailDto
import com.velsara.app.feature.classes.data.ClassInfoDto
import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ClassesRepository

import kotlinx.coroutines.CoroutineScope

/** One student row of the class list, with the actions the current role may use. */
internal class StudentItemContent(
    private val items: List<ClassStudentItem>,
    private val isTeacher: Boolean,
    private val onNavigate: (AppRoute) -> Unit,
    private val uriHandler: UriHandler,
    private val sessionRepo: SessionRepository,
    private val scope: CoroutineScope,
    private val repository: ClassesRepository,
    private val classId: Int,
    private val info: ClassInfoDto,
    private val d: ClassDetailDto,
    private val dialog: MutableState<DetailDialog?>,
    private val reloadKey: MutableState<Int>,
) {
    /**
     * Must be called from composition, and i must be a valid index into items, or items[i] throws.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, i: Int) {
        val s = items[i]
        // Because buildList is inline, remember may be called inside its lambda. Entries are added
        // in a fixed order. A non-teacher with both canAwardDcoin and canManageStudents gets seven
        // actions, and a teacher with canAwardDcoin false gets an empty list.
        val actions = buildList {
            if (!isTeacher) {
                // An invoiceId above zero picks the edit label, and zero or below picks the create
                // label.
                add(
                    DzAction(
                        label = if (s.invoiceId > 0) "Faktura (üýtgetmek)" else "Faktura döretmek",
                        icon = Icons.Default.Receipt,
                        onClick = remember(onNavigate, s) { InvoiceEditAction(onNavigate, s) }
                    )
                )
            }
            // This is the one action not gated by isTeacher; only canAwardDcoin decides it.
            if (d.canAwardDcoin) {
                add(
                    DzAction(
                        label = "Dcoin sylaglamak / yzyna almak",
                        icon = Icons.Default.Toll,
                        onClick = remember(s) { ShowDcoinDialogAction(s, dialog) }
                    )
                )
            }
            // Switch, Quit and Delete all need both a non-teacher and canManageStudents.
            if (!isTeacher && d.canManageStudents) {
                add(
                    DzAction(
                        label = "Klas çalyş",
                        icon = Icons.Default.SwapHoriz,
                        onClick = remember(s) { ShowSwitchDialogAction(s, dialog) }
                    )
                )
            }
            // Both agreement downloads use the same remember keys, so each is rebuilt only when
            // scope, repository or s changes.
            if (!isTeacher) {
                add(
                    DzAction(
                        label = "TM (.docx) Şertnama",
                        icon = Icons.Default.Description,
                        onClick = remember(scope, repository, s) {
                            DownloadTmAgreementAction(s, scope, repository)
                        }
                    )
                )
                add(
                    DzAction(
                        label = "RU (.docx) Şertnama",
                        icon = Icons.Default.Description,
                        onClick = remember(scope, repository, s) {
                            DownloadRuAgreementAction(s, scope, repository)
                        }
                    )
                )
            }
            if (d.canManageStudents && !isTeacher) {
                add(
                    DzAction(
                        label = "Synpdan çykar (Quit)",
                        icon = Icons.Default.Flag,
                        onClick = remember(s) { ShowQuitDialogAction(s, dialog) }
                    )
                )
                // Delete is the only action marked destructive.
                add(
                    DzAction(
                        label = "Poz (Delete)",
                        icon = Icons.Default.Delete,
                        destructive = true,
                        onClick = remember(s) { ShowDeleteDialogAction(s, dialog) }
                    )
                )
            }
        }

        // Teachers don't get a link to the student profile.
        val onNavigateProfile = if (!isTeacher) {
            // Keyed on onNavigate and s, so a new navigation callback or a different student
            // rebuilds the handler.
            remember(onNavigate, s) { OpenStudentDetailFromRow(onNavigate, s) }
        } else {
            null
        }
        // One DialPhone is kept per uriHandler across recompositions.
        val onOpenUri = remember(uriHandler) { DialPhone(uriHandler) }
        // Rebuilt when sessionRepo, scope, repository, classId or s changes. Dialog and reloadKey
        // are passed in but are not keys.
        val onTap = remember(sessionRepo, scope, repository, classId, s) {
            ToggleBookAction(s, sessionRepo, scope, dialog, repository, classId, reloadKey)
        }

        // onPhoneClick uses the student that StudentCard hands back, not s. A null or blank phone
        // such as "  " opens nothing; any other value goes to onOpenUri.
        StudentCard(
            isTeacher, s, onNavigateProfile, info.tracksBooks, onTap, actions,
            onPhoneClick = { st -> st.mobilePhone?.takeIf { it.isNotBlank() }?.let(onOpenUri) },
        )
    }
}
