/*
 * Builds the parent portal's home list and the cards it is made of. ParentDashboardScreen reads
 * everything from the store. It requests the overview, the certificates and the selected child's
 * detail. It then fills the frame's list in a fixed order: title, one switcher row per child, that
 * child's classes, invoice totals and invoices, and certificates. It stops early with a
 * placeholder while data is missing or no child is linked. The selected child lives in the store
 * and is mirrored into a local holder that the switcher rows change. The three internal cards each
 * draw one child, class or invoice from its DTO and report taps only through their callbacks.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.CertificatesCard
import com.velsara.app.core.ui.portal.PpAmount
import com.velsara.app.core.ui.portal.PpCard
import com.velsara.app.core.ui.portal.PpPill
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.parent.data.ParentChildClassDto
import com.velsara.app.feature.parent.data.ParentChildSummaryDto
import com.velsara.app.feature.parent.data.ParentInvoiceDto

/**
 * The parent's home: one card per child to switch between them, then the selected child's
 * classes (attendance and grades), invoice totals with each invoice, and certificates.
 */
@Composable
fun ParentDashboardScreen(store: ParentPortalStore) {
    // Keyed on Unit, so both requests run once each time the screen enters composition, in this
    // order inside one coroutine.
    LaunchedEffect(Unit) {
        store.ensureOverview()
        store.ensureCertificates()
    }
    // The item pieces take their selection and expansion as state holders; the selection is the store's.
    val selected = remember { mutableStateOf(store.selectedChildId) }
    // Class ids whose card is expanded, and on the next line class ids whose attendance log is
    // open. Both start empty and, being remembered here, reset when the screen leaves composition.
    val expandedClassIds = remember { mutableStateOf(emptySet<Int>()) }
    val expandedAttLogClassIds = remember { mutableStateOf(emptySet<Int>()) }
    // Two-way sync. A change in the store is copied into the local holder, and a change a switcher
    // row makes through the holder is written back on the next line. On first composition both run
    // and only rewrite the same value.
    LaunchedEffect(store.selectedChildId) { selected.value = store.selectedChildId }
    LaunchedEffect(selected.value) { store.selectedChildId = selected.value }
    val childId = store.selectedChildId
    // childId comes from the store rather than the holder, so the detail follows the store. Each
    // new id, null included, triggers one ensureDetail call.
    LaunchedEffect(childId) { store.ensureDetail(childId) }

    ParentScreenFrame(store) {
        item(key = "title") { ScreenTitle(L.dashboard, Icons.Default.Home) }
        val overview = store.overview
        val children = store.children
        // return@ParentScreenFrame ends the list build, so nothing below is added. A null overview
        // is checked first, so it shows loading even if children is empty.
        when {
            overview == null -> { item(key = "loading", content = loadingItem); return@ParentScreenFrame }
            children.isEmpty() -> { item(key = "no-children", content = dashboardNoChildrenLinkedAlert); return@ParentScreenFrame }
        }
        // Built once per list build and then called per row with the list scope and the row index.
        // It receives the selection holder, so a tap can change the selected child.
        val switcher = NestedChildSummaryItem(children, selected, expandedAttLogClassIds)
        items(children.size, key = { "child-${children[it].id}" }) { switcher(this, it) }

        // Null both when no child is selected and while store.details has no entry for the
        // selected child yet. Either way the list stops after the second loading item.
        val detail = childId?.let { store.details[it] }
        if (detail == null) {
            item(key = "detail-loading", content = secondLoadingItem)
            return@ParentScreenFrame
        }
        item(key = "classes-title") { Text(L.myClasses, color = Pp.text, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold) }
        // With no classes only this card appears, because the items call below then adds zero
        // rows.
        if (detail.classes.isEmpty()) item(key = "no-classes", content = noClassesCard)
        val classItem = ParentClassItemContent(detail.classes, detail, expandedClassIds, expandedAttLogClassIds)
        items(detail.classes.size, key = { "class-${detail.classes[it].id}" }) { classItem(this, it) }

        item(key = "invoice-summary") {
            PpCard(gap = 4.dp) {
                Text(L.invoices, color = Pp.text, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                // Paid over total for all the child's invoices. With paid 300, total 500 and
                // remaining 200, this line shows the formatted 300 / 500 TMT and the next line
                // adds a negative 200 TMT amount.
                Text("${DzNum.money(detail.invoiceSummary.paidAmount)} / ${DzNum.money(detail.invoiceSummary.total)} TMT", color = Pp.muted, fontSize = 13.sp)
                // Hidden when nothing is owed, including a remaining amount of 0 or less.
                if (detail.invoiceSummary.remainingAmount > 0) PpAmount("−${DzNum.money(detail.invoiceSummary.remainingAmount)} TMT", positive = false)
            }
        }
        if (detail.invoices.isEmpty()) item(key = "no-invoices", content = noInvoicesCard)
        val invoiceItem = ParentInvoiceItem(detail.invoices)
        items(detail.invoices.size, key = { "invoice-${detail.invoices[it].id}" }) { invoiceItem(this, it) }

        // Certificates are looked up by the selected child id. The keys of openingCertificates
        // mark the ones being opened, and a tap goes to store.openCertificate.
        item(key = "certificates") {
            CertificatesCard(
                items = store.certificatesOf(childId),
                opening = store.openingCertificates.keys,
                onOpen = store::openCertificate,
            )
        }
    }
}

/** A child of the parent; the selected one is highlighted. */
@Composable
internal fun ChildSwitcherCard(child: ParentChildSummaryDto, selected: Boolean, onClick: () -> Unit) {
    PpCard(onClick = onClick, gap = 4.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Selection changes only the name's colour.
            Text(child.fullName, Modifier.weight(1f), color = if (selected) Pp.tealDark else Pp.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The unpaid count pill appears only when the count is above zero.
            if (child.unpaidInvoicesCount > 0) PpPill("${child.unpaidInvoicesCount}", Pp.red, Pp.red.copy(alpha = 0.12f))
        }
        Text(L.studentIdBadge(child.studentId.uppercase()), color = Pp.muted, fontSize = 12.sp)
    }
}

/** A class of the child; expanded, it shows the attendance counts, and the lesson log and exams on request. */
@Composable
internal fun ParentClassCard(
    cls: ParentChildClassDto,
    minAcademicStageNumber: Int,
    isExpanded: Boolean,
    isAttLogExpanded: Boolean,
    onToggleExpanded: () -> Unit,
    onToggleAttLogExpanded: () -> Unit,
) {
    // A tap anywhere on the card toggles its expansion through the caller.
    PpCard(onClick = onToggleExpanded, gap = 4.dp) {
        Text(cls.name, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // Null subject or teacher is left out. With both null the line is empty.
        Text(listOfNotNull(cls.subject, cls.teacherName).joinToString(" · "), color = Pp.muted, fontSize = 12.sp)
        // Grades are shown only for the academic stages the server marks.
        if (cls.showAcademicDetails) {
            // The average grade is printed only when present.
            cls.averageGrade?.let { Text("${L.averageGrade}: ${DzNum.fmt(it)}", color = Pp.tealDark, fontSize = 13.sp) }
        }
        if (isExpanded) {
            // Tapping the counts line toggles the lesson log. Without attendance data there is no
            // counts line to tap.
            cls.attendance?.let { a ->
                Text("✓ ${a.presentCount} · ✗ ${a.absentCount} / ${a.totalCount}", color = Pp.text, fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = onToggleAttLogExpanded))
            }
            // A null date or status prints as an empty part of the line.
            if (isAttLogExpanded) cls.attendanceEntries.forEach { e ->
                Text("${e.date.orEmpty()} ${e.status.orEmpty()}", color = Pp.muted, fontSize = 12.sp, modifier = Modifier.padding(start = 8.dp))
            }
            // Exams are listed whenever the card is expanded, whatever showAcademicDetails says. A
            // missing grade shows as a dash.
            cls.exams.forEach { x ->
                Text("${x.title}: ${x.grade ?: "—"}", color = Pp.text, fontSize = 13.sp)
            }
        }
    }
}

/** One invoice with its total, what was paid and what is left. */
@Composable
internal fun ParentInvoiceCard(item: ParentInvoiceDto) {
    PpCard(gap = 4.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Text(item.title, color = Pp.text, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // A null date leaves nothing after the separator.
                Text("#${item.invoiceId} · ${item.date.orEmpty()}", color = Pp.muted, fontSize = 12.sp)
            }
            // The status pill appears only when the server sends a status text.
            item.statusText?.let { PpPill(it, Pp.tealDark, Pp.tealDark.copy(alpha = 0.1f)) }
        }
        Text("${DzNum.money(item.paidAmount)} / ${DzNum.money(item.total)} TMT", color = Pp.text, fontSize = 13.sp, modifier = Modifier.fillMaxWidth())
    }
}
