/*
 * Renders one row of a lazy students list as a card, looking up the student by index in the list
 * it was built with. Each row builds its actions from small callable classes that either navigate
 * to a route or store the student in a shared MutableState. The list owner watches those states to
 * open the enroll or delete flow. Each callable is remembered per student, so recomposition reuses
 * the same instance until its keys change.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Class
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.session.SessionRepository
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzAvatar
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzMiniIconButton
import com.velsara.app.core.ui.components.DzRowActions
import com.velsara.app.core.ui.components.DzStatusBadge
import com.velsara.app.core.ui.components.DzStatusTone
import com.velsara.app.core.ui.components.DzWrapRow
import com.velsara.app.core.ui.theme.DzSpacing
import com.velsara.app.feature.students.data.StudentItem

// One row of the students list: builds the actions the current user may use
// (edit only with manage rights, delete only for admins) and shows the student card.
class StudentItemContent(
    private val items: List<StudentItem>,
    private val onNavigate: (AppRoute) -> Unit,
    private val sessionRepo: SessionRepository,
    private val enrollTarget: MutableState<StudentItem?>,
    private val deleteTarget: MutableState<StudentItem?>,
    private val uriHandler: UriHandler,
) {
    /**
     * Declared as an operator extension on LazyItemScope, so an items block can call it with the
     * row index while the scope's modifiers, such as weight, stay in reach.
     */
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        // The index must come from the same list passed to the constructor; an index outside it
        // throws IndexOutOfBoundsException.
        val item = items[index]
        // The first three actions are always added, so the list holds three to five entries in
        // insertion order. Edit needs either the row's own canManage flag or the session
        // permission, so a user without the permission can still edit a student marked manageable.
        val actions = buildList {
            // Keyed on onNavigate and item, so a new navigation callback or a changed student
            // builds a fresh action instead of reusing a stale one.
            add(DzAction("Gi\u0148i\u015fle\u00fdin", Icons.Default.Visibility, onClick = remember(onNavigate, item) {
                OpenStudentDetailAction(onNavigate, item)
            }))
            add(DzAction("Synplaryny g\u00f6rmek", Icons.Default.Class, onClick = remember(onNavigate, item) {
                ClassesViewAction(onNavigate, item)
            }))
            // Keyed on item alone; the enrollTarget state is fixed for this content object.
            add(DzAction("Synpa go\u015f", Icons.Default.PlaylistAdd, onClick = remember(item) {
                EnrollAction(item, enrollTarget)
            }))
            if (item.canManage || sessionRepo.can("StudentsManage"))
                add(DzAction("\u00dc\u00fdtgetmek", Icons.Default.Edit, onClick = remember(onNavigate, item) {
                    StudentEditAction(onNavigate, item)
                }))
            if (sessionRepo.isAdmin())
                add(DzAction("Pozmak", Icons.Default.Delete, destructive = true, onClick = remember(item) {
                    DeleteTargetAction(item, deleteTarget)
                }))
        }
        // The card click builds its own remembered instance of the same detail action as the first
        // menu entry, so tapping the card and choosing that entry open the same route.
        DzCard(onClick = remember(onNavigate, item) { OpenStudentDetailAction(onNavigate, item) }) {
            Column(Modifier.padding(DzSpacing.Lg)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    DzAvatar(url = item.avatarUrl, name = item.fullName)
                    Spacer(Modifier.width(DzSpacing.Md))
                    // weight(1f) gives the text column all width left after the avatar and the
                    // actions, so long names truncate rather than push DzRowActions off the row.
                    Column(Modifier.weight(1f)) {
                        Text(item.fullName, style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // With classes named A and B this yields "A, B". An empty class list gives
                        // an empty string, and the isNotBlank check below hides the whole class
                        // row.
                        val className = item.classes.joinToString(", ") { it.name }
                        if (className.isNotBlank())
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Icon(Icons.Default.Class, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(14.dp))
                                Spacer(Modifier.width(4.dp))
                                Text(className, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        Spacer(Modifier.height(6.dp))
                        DzWrapRow(verticalSpacing = 6) {
                            // NONE shows no badge. ACTIVE gets the success tone and check icon.
                            // Any other status falls to the warning label, tone and icon, and the
                            // three checks must stay in step.
                            if (item.contractStatus != com.velsara.app.feature.students.data.ContractStatus.NONE)
                                DzStatusBadge(
                                    label = if (item.contractStatus == com.velsara.app.feature.students.data.ContractStatus.ACTIVE) "\u015Eertnama aktiw" else "\u015Eertnama gutar",
                                    tone = if (item.contractStatus == com.velsara.app.feature.students.data.ContractStatus.ACTIVE) DzStatusTone.Success else DzStatusTone.Warning,
                                    icon = if (item.contractStatus == com.velsara.app.feature.students.data.ContractStatus.ACTIVE) Icons.Default.CheckCircle else Icons.Default.Warning,
                                )
                            // The call button shows when the family's number is non-blank.
                            if (!item.phone.isNullOrBlank()) {
                                // Keyed on the student and handler, so a changed number rebuilds
                                // the call action.
                                DzMiniIconButton(
                                    icon = Icons.Default.Phone,
                                    contentDescription = "Ene almak",
                                    onClick = remember(item, uriHandler) { CallStudentAction(uriHandler, item) },
                                )
                            }
                        }
                    }
                    // Receives the list built above, so permission changes show up here on the
                    // next recomposition.
                    DzRowActions(actions)
                }
            }
        }
    }
}

// Row action: opens the classes of the given student.
class ClassesViewAction(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: StudentItem,
) : () -> Unit {
    override fun invoke() {
        // The route carries only the student id, so the target screen must load the rest itself.
        onNavigate(AppRoute.StudentClasses(item.id))
    }
}

// Row action: marks the given student as the one to enroll; the enroll sheet reads this state.
class EnrollAction(
    private val item: StudentItem,
    private val enrollTarget: MutableState<StudentItem?>,
) : () -> Unit {
    /**
     * Overwrites any student set before, so the last tapped row wins.
     */
    override fun invoke() {
        enrollTarget.value = item
    }
}
