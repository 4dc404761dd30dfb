/*
 * The references screens that the More menu opens: stages, shifts, branches, rooms, categories,
 * subjects and relative kinds. Each is the one generic [ReferenceListScreen] (load, list of
 * RefListItem rows, delete confirmation) with its own card and its own create/edit sheet, which
 * saves through the Save* piece of its type.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.ToggleOn
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzAction
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzCheckboxRow
import com.velsara.app.core.ui.components.DzConfirmDialog
import com.velsara.app.core.ui.components.DzDatePicker
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzEntityPicker
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzFormSheet
import com.velsara.app.core.ui.components.DzInput
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzNumberInput
import com.velsara.app.core.ui.components.DzSwitchRow
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.feature.references.data.BranchRef
import com.velsara.app.feature.references.data.BranchSave
import com.velsara.app.feature.references.data.CategoryRef
import com.velsara.app.feature.references.data.CategorySave
import com.velsara.app.feature.references.data.ReferencesRepository
import com.velsara.app.feature.references.data.RelativeRef
import com.velsara.app.feature.references.data.RoomRef
import com.velsara.app.feature.references.data.RoomSave
import com.velsara.app.feature.references.data.ShiftRef
import com.velsara.app.feature.references.data.ShiftSave
import com.velsara.app.feature.references.data.StageRef
import com.velsara.app.feature.references.data.StageSave
import com.velsara.app.feature.references.data.SubjectRef
import com.velsara.app.feature.references.data.SubjectSave
import com.velsara.app.feature.references.data.stageKinds
import kotlinx.coroutines.launch

/** Bold first line of a reference card. */
@Composable
internal fun TitleText(text: String) = Text(text, color = DzNavy, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)

/** Grey secondary line; nothing when [text] is null or blank. */
@Composable
internal fun Small(text: String?) {
    // isNullOrBlank carries a Kotlin contract, so text is smart-cast to non-null inside the branch
    // and goes straight to Text.
    if (!text.isNullOrBlank()) Text(text, color = DzMuted, fontSize = 12.sp)
}

/**
 * One references list: loads with [load] whenever [st]'s reloadKey changes, shows a card per item
 * with Edit, [extraActions] and Delete, and asks before [onDelete]. The + button calls [onCreate].
 */
@Composable
internal fun <T : Any> ReferenceListScreen(
    title: String,
    st: RefState<T>,
    load: suspend () -> Result<List<T>>,
    key: (T) -> Int,
    itemTitle: (T) -> String,
    card: @Composable ColumnScope.(T) -> Unit,
    onBack: () -> Unit,
    onCreate: () -> Unit,
    onEdit: (T) -> Unit,
    onDelete: suspend (T) -> Unit,
    extraActions: (T) -> Collection<DzAction> = { emptyList() },
    actions: @Composable RowScope.() -> Unit = {},
) {
    // Scope for launching onDelete from the dialog's plain callback. Being remembered, it is
    // cancelled with any running delete when this list leaves composition.
    val scope = rememberCoroutineScope()
    // Item awaiting delete confirmation. A non-null value shows the dialog at the end of this
    // function, and both dialog buttons reset it to null.
    val deleteTarget = remember { mutableStateOf<T?>(null) }
    // Runs on first composition and again each time reloadKey changes, cancelling a load still in
    // flight. On failure items keep their previous value. isLoading becomes false either way, so
    // the when below shows the list or the error.
    LaunchedEffect(st.reloadKey) {
        st.error = null
        load().onSuccess { st.items = it }.onFailure { st.error = it.message ?: "Maglumat ýüklenmedi" }
        st.isLoading = false
    }
    // The top bar counts st.items and the + button calls onCreate. The list's 88 dp bottom padding
    // keeps the last card clear of that button.
    Scaffold(
        topBar = { DzTopBar(title = title, count = st.items.size, onBack = onBack, actions = actions) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onCreate,
                containerColor = dzTeal,
                contentColor = Color.White,
                content = ComposableSingletonsReferenceListScreenKt.getAddIcon(),
            )
        },
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Order matters. Loading is checked before error, so a retry shows the loading box
            // even though the old error stays set until the effect clears it.
            when {
                st.isLoading -> DzLoadingBox()
                // Retry sets isLoading first and then bumps reloadKey; the new key restarts the
                // load effect above.
                st.error != null -> DzErrorState(st.error!!) { st.isLoading = true; st.reloadKey++ }
                st.items.isEmpty() -> DzEmptyState(title = "Maglumat ýok")
                else -> LazyColumn(
                    contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 88.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    // Read once per list build, so the key lambda and every row index into the
                    // same list even if st.items is replaced meanwhile.
                    val items = st.items
                    // Every screen here keys rows by entity id. The lazy list requires keys to be
                    // unique, so one id twice in a list is not allowed.
                    items(items.size, key = { key(items[it]) }) { index ->
                        RefListItem(items, index, itemTitle, card, onEdit, extraActions, deleteTarget)
                    }
                }
            }
        }
    }
    // Confirm clears deleteTarget before launching onDelete, so the dialog closes at once while
    // the delete runs. This list neither waits for the delete nor reloads after it.
    deleteTarget.value?.let { item ->
        DzConfirmDialog(
            title = L.delete,
            message = "\"${itemTitle(item)}\" pozmak isleýärsiňizmi?",
            onConfirm = { deleteTarget.value = null; scope.launch { onDelete(item) } },
            onDismiss = { deleteTarget.value = null },
            destructive = true,
        )
    }
}

/** The create/edit sheet of a references screen: open while creating or while [edit] holds an item. */
@Composable
private fun <T : Any> RefFormSheet(
    create: MutableState<Boolean>,
    edit: MutableState<T?>,
    saving: MutableState<Boolean>,
    canSave: Boolean,
    onSave: suspend () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Confirm sets saving to true before launching onSave, which disables the button while the
    // save runs. Nothing here sets saving back or closes the sheet; each screen's onSave passes
    // create, edit and saving on to its save function. Dismiss clears both create and edit, which
    // removes the sheet, because every screen composes it only while one of them is set.
    val scope = rememberCoroutineScope()
    DzFormSheet(
        title = if (edit.value == null) L.add else L.edit,
        onDismiss = { create.value = false; edit.value = null },
        onConfirm = { saving.value = true; scope.launch { onSave() } },
        saving = saving.value,
        confirmEnabled = canSave && !saving.value,
        content = content,
    )
}

/**
 * Stages list and form. ReferenceListScreen reads and refreshes st, and its + and Edit set create
 * or edit. The sheet below hands all four holders to stageSaveAction along with the built
 * StageSave.
 */
@Composable
fun StagesScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<StageRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<StageRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    ReferenceListScreen(
        title = L.stages, st = st, load = { repository.list<StageRef>("stages") }, key = { it.id },
        itemTitle = { it.name }, card = ComposableSingletonsReferenceListScreenKt.getStageCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteStage(repository, it, st) },
    )
    // If an edit is open while create is also set, ref is the edited item and the sheet edits it.
    if (create.value || edit.value != null) {
        val ref = edit.value
        // remember(ref) re-seeds every field when the edited item changes, so opening another
        // stage drops the previous input. For a new stage ref is null: fields start empty, kind 0,
        // not current.
        var name by remember(ref) { mutableStateOf(ref?.name ?: "") }
        var kind by remember(ref) { mutableStateOf(ref?.kind ?: 0) }
        var current by remember(ref) { mutableStateOf(ref?.isCurrent ?: false) }
        var description by remember(ref) { mutableStateOf(ref?.description ?: "") }
        var start by remember(ref) { mutableStateOf(ref?.startDate ?: "") }
        var end by remember(ref) { mutableStateOf(ref?.endDate ?: "") }
        // Save needs non-blank name, start and end. Only the name is trimmed, and the dates go out
        // as picked. A description of only spaces is sent as null.
        RefFormSheet(create, edit, saving, name.isNotBlank() && start.isNotBlank() && end.isNotBlank(), onSave = {
            val body = StageSave(name.trim(), current, kind, description.ifBlank { null }, start, end)
            stageSaveAction(ref, repository, body, st, create, edit, saving)
        }) {
            DzInput(value = name, onValueChange = { name = it }, label = "Ady", required = true)
            // Clearing the picker gives null, stored as kind 0, the same value a new stage starts
            // with.
            DzEntityPicker("Görnüşi", kind, stageKinds) { kind = it ?: 0 }
            DzSwitchRow("Häzirki tapgyr", current, { current = it })
            DzDatePicker(label = "Başlanýan senesi", value = start, onValueChange = { start = it }, required = true)
            DzDatePicker(label = "Gutarýan senesi", value = end, onValueChange = { end = it }, required = true)
            DzInput(value = description, onValueChange = { description = it }, label = "Düşündiriş", singleLine = false)
        }
    }
}

/**
 * Shifts add one row action that flips a shift's disabled flag through toggleShift. Its label
 * follows the current flag, and it runs in this screen's scope.
 */
@Composable
fun ShiftsScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<ShiftRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<ShiftRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    ReferenceListScreen(
        title = L.shifts, st = st, load = { repository.list<ShiftRef>("shifts") }, key = { it.id },
        itemTitle = { it.name }, card = ComposableSingletonsReferenceListScreenKt.getShiftCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteShift(repository, it, st) },
        extraActions = { s ->
            listOf(DzAction(label = if (s.disabled) "Işjeňleşdir" else "Ýap", icon = Icons.Default.ToggleOn,
                onClick = { scope.launch { toggleShift(repository, s, st) } }))
        },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        var name by remember(ref) { mutableStateOf(ref?.name ?: "") }
        var description by remember(ref) { mutableStateOf(ref?.description ?: "") }
        var start by remember(ref) { mutableStateOf(ref?.startTime ?: "") }
        var end by remember(ref) { mutableStateOf(ref?.endTime ?: "") }
        // Start and end are free text and only have to be non-blank; they are trimmed. disabled is
        // not in the form: an edit keeps the shift's value and a new shift is sent as not
        // disabled.
        RefFormSheet(create, edit, saving, name.isNotBlank() && start.isNotBlank() && end.isNotBlank(), onSave = {
            val body = ShiftSave(name.trim(), description.ifBlank { null }, start.trim(), end.trim(), ref?.disabled ?: false)
            shiftsScreenSave(ref, repository, body, st, create, edit, saving)
        }) {
            DzInput(value = name, onValueChange = { name = it }, label = "Ady", required = true)
            DzInput(value = start, onValueChange = { start = it }, label = "Başlanýan wagty", placeholder = "08:30", required = true)
            DzInput(value = end, onValueChange = { end = it }, label = "Gutarýan wagty", placeholder = "12:00", required = true)
            DzInput(value = description, onValueChange = { description = it }, label = "Düşündiriş", singleLine = false)
        }
    }
}

/**
 * Branch code and name are required and trimmed. The room count starts at the branch's roomTotal,
 * or 0 for a new branch.
 */
@Composable
fun BranchesScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<BranchRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<BranchRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    ReferenceListScreen(
        title = L.branches, st = st, load = { repository.list<BranchRef>("branches") }, key = { it.id },
        itemTitle = { it.name }, card = ComposableSingletonsReferenceListScreenKt.getBranchCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteBranch(repository, it, st) },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        var code by remember(ref) { mutableStateOf(ref?.code ?: "") }
        var name by remember(ref) { mutableStateOf(ref?.name ?: "") }
        var rooms by remember(ref) { mutableStateOf(ref?.roomTotal ?: 0) }
        RefFormSheet(create, edit, saving, name.isNotBlank() && code.isNotBlank(), onSave = {
            saveBranch(ref, repository, BranchSave(code.trim(), name.trim(), rooms), st, create, edit, saving)
        }) {
            DzInput(value = code, onValueChange = { code = it }, label = "Kody", required = true)
            DzInput(value = name, onValueChange = { name = it }, label = "Ady", required = true)
            DzNumberInput(label = "Otag sany", value = rooms, onValueChange = { rooms = it })
        }
    }
}

/**
 * The branch list for the picker is fetched once when the screen opens. A failed fetch is ignored
 * and leaves it empty, so a new room cannot be saved, while an edited room keeps its branchId and
 * can be.
 */
@Composable
fun RoomsScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<RoomRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<RoomRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    var branches by remember { mutableStateOf<List<BranchRef>>(emptyList()) }
    LaunchedEffect(Unit) { repository.list<BranchRef>("branches").onSuccess { branches = it } }
    // Rooms are titled by code, which is also the text the delete dialog quotes.
    ReferenceListScreen(
        title = L.rooms, st = st, load = { repository.list<RoomRef>("rooms") }, key = { it.id },
        itemTitle = { it.code }, card = ComposableSingletonsReferenceListScreenKt.getRoomCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteRoom(repository, it, st) },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        var code by remember(ref) { mutableStateOf(ref?.code ?: "") }
        var number by remember(ref) { mutableStateOf(ref?.numericCode ?: 0) }
        var branchId by remember(ref) { mutableStateOf(ref?.branchId) }
        var seats by remember(ref) { mutableStateOf(ref?.seatTotal ?: 0) }
        // branchId ?: 0 only satisfies the non-null field; the button is enabled only once a
        // branch is chosen.
        RefFormSheet(create, edit, saving, code.isNotBlank() && branchId != null, onSave = {
            saveRoom(ref, repository, RoomSave(code.trim(), number, branchId ?: 0, seats), st, create, edit, saving)
        }) {
            DzInput(value = code, onValueChange = { code = it }, label = "Kody", required = true)
            DzNumberInput(label = "Belgisi", value = number, onValueChange = { number = it })
            DzEntityPicker("Şahamça", branchId, branches.map { it.id to it.name }) { branchId = it }
            DzNumberInput(label = "Orun sany", value = seats, onValueChange = { seats = it })
        }
    }
}

/** Categories as a tree: each top-level category followed by its sub-categories. */
@Composable
fun CategoriesScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<CategoryRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<CategoryRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    // The loaded list is reordered: top-level categories (parentCategory 0 or less), each followed
    // by its sub-categories, then sub-categories whose parent is absent. With ids 1 (top), 2
    // (parent 1), 5 (top) and 7 (parent 9, absent) the order is 1, 2, 5, 7.
    ReferenceListScreen(
        title = L.categories, st = st,
        load = {
            repository.list<CategoryRef>("categories").map { all ->
                all.filter { it.parentCategory <= 0 }.flatMap { top -> listOf(top) + all.filter { it.parentCategory == top.id } } +
                    all.filter { c -> c.parentCategory > 0 && all.none { it.id == c.parentCategory } }
            }
        },
        key = { it.id }, itemTitle = { it.name }, card = ComposableSingletonsReferenceListScreenKt.getCategoryCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteCategory(repository, it, st) },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        var name by remember(ref) { mutableStateOf(ref?.name ?: "") }
        var description by remember(ref) { mutableStateOf(ref?.description ?: "") }
        // A stored parent of 0 or less means top level and shows as no selection.
        var parent by remember(ref) { mutableStateOf(ref?.parentCategory?.takeIf { it > 0 }) }
        // A category with sub-categories stays at the top, so it is offered no parent.
        val hasSubCategories = st.items.any { c -> c.parentCategory == ref?.id }
        // Only top-level categories other than the edited one are offered, and none when the
        // edited one has sub-categories. Editing top category 1 with child 2 gives no options,
        // while editing 2 offers every top-level category.
        val parents = st.items.filter { !hasSubCategories && it.parentCategory <= 0 && it.id != ref?.id }.map { it.id to it.name }
        // Only the name is required; parent goes out as picked, or null when none is chosen.
        RefFormSheet(create, edit, saving, name.isNotBlank(), onSave = {
            saveCategory(ref, repository, CategorySave(name.trim(), description.ifBlank { null }, parent), st, create, edit, saving)
        }) {
            DzInput(value = name, onValueChange = { name = it }, label = "Ady", required = true)
            DzEntityPicker("Esasy kategoriýa", parent, parents) { parent = it }
            DzInput(value = description, onValueChange = { description = it }, label = "Düşündiriş", singleLine = false)
        }
    }
}

/**
 * Categories are fetched once for the two pickers. A failed fetch leaves them empty, so a new
 * subject cannot be saved, since both pickers are required.
 */
@Composable
fun SubjectsScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<SubjectRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<SubjectRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    // Set before the launch and disables the top-bar action while autofillSubjectLadder runs; the
    // holder itself is handed to that function.
    val autofilling = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    var categories by remember { mutableStateOf<List<CategoryRef>>(emptyList()) }
    LaunchedEffect(Unit) { repository.list<CategoryRef>("categories").onSuccess { categories = it } }
    // Each card lists next subjects by name, looking their ids up in the loaded list and dropping
    // ids not found. Ids 4 and 99 with only 4 loaded give one name. The row action toggles status
    // in this screen's scope.
    ReferenceListScreen(
        title = L.subjects, st = st, load = { repository.list<SubjectRef>("subjects") }, key = { it.id },
        itemTitle = { it.name },
        card = { s ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                TitleText(s.name)
                Spacer(Modifier.padding(4.dp))
                DzBadge(if (s.disabled) "Ýapyk" else "Işjeň", if (s.disabled) BadgeColor.NEUTRAL else BadgeColor.SUCCESS)
            }
            Small(listOfNotNull(s.parentCategoryName, s.subCategoryName).joinToString(" / "))
            Text("${s.hrs} sagat · Geçiş baly: ${s.passMark}${if (s.hasBook) " · Kitaply" else ""}", color = DzNavy, fontSize = 12.sp)
            val next = s.nextSubjectIds.mapNotNull { id -> st.items.firstOrNull { it.id == id }?.name }
            if (next.isNotEmpty()) Small("Indiki ders: " + next.joinToString(", "))
        },
        onBack = onBack, onCreate = { create.value = true }, onEdit = { edit.value = it },
        onDelete = { deleteSubject(repository, it, st) },
        extraActions = { s ->
            listOf(DzAction(label = if (s.disabled) "Işjeňleşdir" else "Ýap", icon = Icons.Default.ToggleOn,
                onClick = { scope.launch { toggleSubjectStatus(repository, s, st) } }))
        },
        actions = {
            IconButton(enabled = !autofilling.value, onClick = {
                autofilling.value = true
                scope.launch { autofillSubjectLadder(repository, st, autofilling) }
            }) { Icon(Icons.Default.AutoFixHigh, "Indiki dersleri doldur") }
        },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        var name by remember(ref) { mutableStateOf(ref?.name ?: "") }
        var description by remember(ref) { mutableStateOf(ref?.description ?: "") }
        var parent by remember(ref) { mutableStateOf(ref?.parentCategoryId?.takeIf { it > 0 }) }
        var sub by remember(ref) { mutableStateOf(ref?.subCategoryId?.takeIf { it > 0 }) }
        var hrs by remember(ref) { mutableStateOf(ref?.hrs ?: 0) }
        var passMark by remember(ref) { mutableStateOf(ref?.passMark ?: 60) }
        var hasBook by remember(ref) { mutableStateOf(ref?.hasBook ?: false) }
        var next by remember(ref) { mutableStateOf(ref?.nextSubjectIds ?: emptyList()) }
        // Save needs a name, a category and a section. parent ?: 0 and sub ?: 0 only satisfy the
        // body's types. disabled is kept from the edited subject, or false for a new one.
        RefFormSheet(create, edit, saving, name.isNotBlank() && parent != null && sub != null, onSave = {
            val body = SubjectSave(name.trim(), description.ifBlank { null }, parent ?: 0, sub ?: 0, hrs, ref?.disabled ?: false, passMark, hasBook, next)
            saveSubject(ref, repository, body, st, create, edit, saving)
        }) {
            DzInput(value = name, onValueChange = { name = it }, label = "Ady", required = true)
            // Picking a category clears the section, because the section options below depend on
            // it.
            DzEntityPicker("Kategoriýa", parent, categories.filter { it.parentCategory <= 0 }.map { it.id to it.name }) { parent = it; sub = null }
            // Sections are categories whose parent is the chosen category; with none chosen the
            // list is empty.
            DzEntityPicker("Bölüm", sub, categories.filter { it.parentCategory == parent && parent != null }.map { it.id to it.name }) { sub = it }
            DzNumberInput(label = "Sagat", value = hrs, onValueChange = { hrs = it })
            // A new subject starts at pass mark 60, and this input caps it at 100.
            DzNumberInput(label = "Geçiş baly", value = passMark, onValueChange = { passMark = it }, max = 100)
            DzSwitchRow("Kitaby bar", hasBook, { hasBook = it })
            DzInput(value = description, onValueChange = { description = it }, label = "Düşündiriş", singleLine = false)
            Text("Indiki ders", color = DzMuted, fontSize = 12.sp)
            // The edited subject is left out, so it cannot list itself as next. Ticking appends
            // the id and unticking removes it, so next keeps the order of ticking.
            st.items.filter { it.id != ref?.id }.forEach { s ->
                DzCheckboxRow(s.name, s.id in next, { checked -> next = if (checked) next + s.id else next - s.id })
            }
        }
    }
}

/**
 * Relatives have only a name. Its state holder, not a string, goes to repository.saveRelative with
 * the list, create, edit and saving holders.
 */
@Composable
fun RelativesScreen(repository: ReferencesRepository, onBack: () -> Unit) {
    val st = remember { RefState<RelativeRef>() }
    val create = remember { mutableStateOf(false) }
    val edit = remember { mutableStateOf<RelativeRef?>(null) }
    val saving = remember { mutableStateOf(false) }
    ReferenceListScreen(
        title = L.relatives, st = st, load = { repository.list<RelativeRef>("relatives") }, key = { it.id },
        itemTitle = { it.name }, card = ComposableSingletonsReferenceListScreenKt.getRelativeCard(), onBack = onBack,
        onCreate = { create.value = true }, onEdit = { edit.value = it }, onDelete = { deleteRelative(repository, it, st) },
    )
    if (create.value || edit.value != null) {
        val ref = edit.value
        val name = remember(ref) { mutableStateOf(ref?.name ?: "") }
        RefFormSheet(create, edit, saving, name.value.isNotBlank(), onSave = {
            repository.saveRelative(ref, name, st, create, edit, saving)
        }) {
            DzInput(value = name.value, onValueChange = { name.value = it }, label = "Ady", required = true)
        }
    }
}
