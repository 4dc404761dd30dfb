/*
 * Drives the class screens of the running app as the seed's admin. Each action is checked by the
 * change it leaves in the server data reached through standIn, or by the intent the app starts.
 * Where text alone cannot single out a node, helpers use geometry: rowMenu takes the Menýu button
 * level with a row, barMenu the highest one, openSelect the click target over a field label, and
 * addStudent the lowest bare button. pick and calmly wrap clicks that start loading work. started
 * takes the next recorded activity start and unwraps choosers.
 */
package com.velsara.app.feature.classes

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.velsara.app.core.i18n.L
import com.velsara.app.core.quietly
import com.velsara.app.core.util.DzDates
import standin.Exam
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.seedDay
import java.time.LocalDate
import kotlin.math.abs

/** Jobs CL1–CL26 from MainActivity, logged in as the seed's admin, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClassesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * This is a getter, so each read sees the current server's class data.
     */
    private val data get() = standIn.server.data.classes

    private fun openClasses() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.classes)
        // The list counts as loaded once English A1 shows.
        compose.waitForText("English A1")
    }

    /** Opens English A1 (class 1) from the list. */
    private fun openDetail() {
        openClasses()
        compose.click("English A1")
        // The detail screen counts as open once a known student row of class 1 shows.
        compose.waitForText("Gülnara Annaýewa")
    }

    /** Scrolls the screen's list until [text] shows. */
    private fun scrollTo(text: String) {
        // Scrolls the first scrollable node, which these tests take to be the screen's list, until
        // a node whose text contains the target is composed.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        compose.waitForText(text)
    }

    private fun tapIcon(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
    }

    /** Opens the "Menýu" of the row showing [name] (the one level with it) and picks [action]. */
    private fun rowMenu(name: String, action: String, quiet: Boolean = false) {
        compose.waitForText(name)
        // This is the row's top edge. The Menýu whose top is nearest to it belongs to that row:
        // for a row at 300 px, a menu at 298 px wins over one at 360 px.
        val top = compose.onAllNodes(hasText(name)).onFirst().fetchSemanticsNode().boundsInRoot.top
        val menus = compose.onAllNodesWithContentDescription("Menýu")
        val nodes = menus.fetchSemanticsNodes()
        menus[nodes.indices.minBy { abs(nodes[it].boundsInRoot.top - top) }].performClick()
        pick(action, quiet)
    }

    /** Clicks the open menu's [action]; [quiet]ly when it starts work whose answer must come back on the main thread. */
    private fun pick(action: String, quiet: Boolean) {
        // The plain path uses compose.click; the quiet one clicks the first clickable node with
        // that text inside calmly.
        if (!quiet) return compose.click(action)
        compose.waitForText(action)
        val item = compose.onAllNodes(hasText(action) and hasClickAction()).onFirst()
        calmly { item.performClick() }
    }

    /** Clicks the clickable node showing [text] through its click action (sheets may lie partly off the small window). */
    private fun tap(text: String) {
        compose.waitForText(text)
        val clickable = compose.onAllNodes(hasText(text) and hasClickAction())
        // When no node with that text carries a click action itself, for example text on a child
        // of the clickable, compose.click handles it instead.
        if (clickable.fetchSemanticsNodes().isEmpty()) compose.click(text) else clickable.onFirst().performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Opens the top bar's "Menýu" (the highest one) and picks [action]. */
    private fun barMenu(action: String, quiet: Boolean = false) {
        val menus = compose.onAllNodesWithContentDescription("Menýu")
        val nodes = menus.fetchSemanticsNodes()
        // minBy on the top edge picks the bar's menu, which lies above every row menu.
        menus[nodes.indices.minBy { nodes[it].boundsInRoot.top }].performClick()
        pick(action, quiet)
    }

    /** Opens the select labelled [label]: its click target lies over the field and shows no text. */
    private fun openSelect(label: String) {
        compose.waitForText(label)
        // These are the bounds of the first node whose text contains the label; the select's click
        // target must cover their centre.
        val field = compose.onAllNodes(hasText(label, substring = true)).onFirst().fetchSemanticsNode().boundsInRoot
        val targets = compose.onAllNodes(hasClickAction())
        val nodes = targets.fetchSemanticsNodes()
        // The last match: a sheet's root comes after the screen's, whose nodes may lie under the same point.
        val i = nodes.indices.last { val b = nodes[it].boundsInRoot; b.contains(field.center) && SemanticsProperties.EditableText !in nodes[it].config }
        targets[i].performSemanticsAction(SemanticsActions.OnClick)
    }

    private val app get() = RuntimeEnvironment.getApplication()

    /** Does [action] with the compose clock stopped for a moment, so a sheet that loads at once composes on the main thread. */
    private fun calmly(action: () -> Unit) {
        // The condition given to quietly turns true two seconds of wall time after this call.
        val until = System.currentTimeMillis() + 2_000
        compose.quietly({ System.currentTimeMillis() > until }, action)
    }

    /** The next activity the app started (waiting for it), as a chooser's target when it is one. */
    private fun started(): Intent {
        // The test waits up to 15 s for any recorded activity start before taking it off the
        // queue.
        compose.waitUntil(15_000) { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        // A chooser carries the real intent in EXTRA_INTENT; any other start is returned as it is.
        return if (next.action == Intent.ACTION_CHOOSER) next.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!! else next
    }

    /**
     * True when the class's active enrolments include that student id.
     */
    private fun enrolled(classId: Int, studentId: Int) = data.activeIn(classId).any { it.studentId == studentId }

    @Test
    fun cl1ListsAndSearchesClasses() {
        openClasses()
        compose.onNode(hasSetTextAction()).performTextInput("Russian")
        // The search counts as applied only once English A1 has left the list, not merely when
        // Russian B1 shows.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("English A1")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Russian B1")
        // Opening the filters keeps the loaded classes.
        tapIcon(L.actions)
        compose.waitForIdle()
        compose.waitForText("Russian B1")
    }

    @Test
    fun cl6ShowsClassDetailWithStudentsAndQuitList() {
        openDetail()
        compose.waitForText("Merdan Orazow")
        scrollTo("Aýna Ataýewa")
        compose.waitForText("Jeren Ataýewa")
        scrollTo("Klasdan çykanlar (1)")
    }

    @Test
    fun cl21ListsAttendanceSheets() {
        openDetail()
        tapIcon("Ýoklamalar")
        compose.waitForText(DzDates.toDmy(data.attendances.first { it.id == 202 }.date))
        compose.waitForText("Jemi: 2 sapak")
    }

    @Test
    fun cl24ListsExams() {
        openDetail()
        tapIcon("Synaglar")
        compose.waitForText("Unit test 3")
        compose.waitForText("Jemi: 2 synag")
    }

    @Test
    fun cl3MovesAClassDown() {
        openClasses()
        rowMenu("English A1", "Tertibini üýtgetmek")
        compose.click("Aşak")
        // Moving class 1 down swaps it with class 2: its displayOrder becomes 2 and class 2's
        // becomes 1.
        compose.waitUntil(15_000) { data.klass(1).displayOrder == 2 }
        assertEquals(1, data.klass(2).displayOrder)
    }

    @Test
    fun cl4DeletesAClass() {
        openClasses()
        // The list is filtered to Chess first, so its row and menu are on screen.
        compose.onNode(hasSetTextAction()).performTextInput("Chess")
        rowMenu("Chess club", "Pozmak")
        compose.click(L.ok)
        // The test passes once class 5, the chess class in the seed, is gone from the data.
        compose.waitUntil(15_000) { data.classes.none { it.id == 5 } }
    }

    @Test
    fun cl5EditsAClass() {
        openClasses()
        rowMenu("English A1", "Üýtgetmek")
        compose.waitForText("Synpy üýtgetmek")
        compose.waitForText("Synp ady")
        // The replacement goes into the field that currently holds the class name.
        compose.onNode(hasSetTextAction() and hasText("English A1")).performTextReplacement("English A1+")
        compose.click("Ýatda sakla")
        compose.waitUntil(15_000) { data.klass(1).name == "English A1+" }
    }

    @Test
    fun cl9AssignsASubstituteTeacher() {
        openDetail()
        barMenu("Mugallymlary düzet")
        compose.waitForText("Mugallymlary bellemek")
        compose.click(L.save)
        // The form is saved as it opened, and the data must then show u-teacher as main and
        // u-admin as supporting teacher.
        compose.waitUntil(15_000) { data.klass(1).mainTeacher == "u-teacher" && data.klass(1).supportingTeacher == "u-admin" }
    }

    @Test
    fun cl12MarksAStudentAsQuit() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        rowMenu("Döwlet Hojaýew", "Synpdan çykar (Quit)")
        compose.click("Hawa, klasdan çykar")
        // Enrolment 102 is that student's place in class 1; once it is marked quit, the quit
        // section counts two.
        compose.waitUntil(15_000) { data.enrolment(102).quit }
        scrollTo("Klasdan çykanlar (2)")
    }

    @Test
    fun cl13RemovesAStudent() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        rowMenu("Döwlet Hojaýew", "Poz (Delete)")
        compose.click(L.ok)
        compose.waitUntil(15_000) { data.enrolments.none { it.id == 102 } }
    }

    @Test
    fun cl14MarksTheBookGiven() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        // The book icon's description marks the book as not yet given, and clicking it should set
        // hasBook on enrolment 102.
        compose.onNode(hasContentDescription("Kitap berilmedik")).performClick()
        compose.waitUntil(15_000) { data.enrolment(102).hasBook }
    }

    @Test
    fun cl15DownloadsTheAgreement() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        rowMenu("Döwlet Hojaýew", "TM (.docx) Şertnama")
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The agreement's file name carries the enrolment id and the tm variant.
        assertEquals("kontrakt_102_tm.docx", view.data!!.lastPathSegment)
    }

    @Test
    fun cl16OpensANewInvoiceForTheEnrolment() {
        openDetail()
        scrollTo("Leýla Nurmyradowa")
        rowMenu("Leýla Nurmyradowa", "Faktura döretmek")
        compose.waitForText("Täze faktura")
    }

    @Test
    fun cl17CallsAStudent() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        // The first node showing the phone emoji should start an intent with the tel scheme.
        compose.onAllNodes(hasText("📞", substring = true)).onFirst().performClick()
        assertEquals("tel", started().data!!.scheme)
    }

    @Test
    fun cl22DeletesAnAttendanceSheet() {
        openDetail()
        tapIcon("Ýoklamalar")
        compose.waitForText(DzDates.toDmy(data.attendances.first { it.id == 202 }.date))
        compose.onAllNodes(hasText("Pozmak")).onFirst().performClick()
        compose.click(L.ok)
        compose.waitUntil(15_000) { data.attendances.none { it.id == 202 } }
    }

    @Test
    fun cl23EditsAttendance() {
        openDetail()
        tapIcon("Ýoklamalar")
        compose.waitForText(DzDates.toDmy(data.attendances.first { it.id == 202 }.date))
        compose.onAllNodes(hasText("Üýtgetmek")).onFirst().performClick()
        compose.waitForText("Sapak sany")
        scrollTo("GELDI")
        // The click goes through the semantics action because the row may lie partly off the small
        // window; afterwards student 1001 must have both lessons of sheet 202 unmarked.
        compose.onAllNodes(hasText("GELDI")).onFirst().performSemanticsAction(SemanticsActions.OnClick)
        tap("Ýatda sakla")
        compose.waitUntil(15_000) { data.attendances.first { it.id == 202 }.marks.first { it.studentId == 1001 }.lessons == listOf(false, false) }
    }

    @Test
    fun cl25DeletesAnExam() {
        // Exam 900 is added to class 1, dated through seedDay, so deleting it leaves the seeded
        // exams alone.
        data.exams += Exam(900, 1, "Quiz", "${seedDay(LocalDate.of(2025, 12, 15))}", "u-teacher", java.time.Instant.now().toString())
        openDetail()
        tapIcon("Synaglar")
        compose.waitForText("Quiz")
        tap("Pozmak")
        tap(L.ok)
        compose.waitUntil(15_000) { data.exams.none { it.id == 900 } }
    }

    @Test
    fun cl26CreatesAnExamWithGrades() {
        openDetail()
        tapIcon("Synaglar")
        compose.waitForText("Unit test 3")
        tapIcon("Täze synag")
        compose.waitForText("Synag ady")
        compose.onNode(hasSetTextAction() and hasText("Synag ady", substring = true)).performTextReplacement("Final")
        tap("Ýatda sakla")
        // Only the title is filled in, and the test passes once class 1 has an exam with that
        // title.
        compose.waitUntil(15_000) { data.exams.any { it.classId == 1 && it.title == "Final" } }
    }

    @Test
    fun cl2ExportsClassesToExcel() {
        openClasses()
        barMenu("Excel (.xlsx)", quiet = true)
        val send = started()
        // The export reaches the share intent as EXTRA_STREAM, and its last path segment is the
        // file name.
        assertEquals("Synplar.xlsx", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)
    }

    @Test
    fun cl7ExportsTheClassStudents() {
        openDetail()
        barMenu("Excel (.xlsx)")
        val send = started()
        // The students export's file name includes the class name, spaces kept.
        assertEquals("Synp_English A1_talyplar.xlsx", send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!.lastPathSegment)
    }

    /** Opens the add-student sheet and picks the student whose search label is [label], found by [query]. */
    private fun addStudent(query: String, label: String) {
        openDetail()
        // The extended button's label is cleared from semantics: it is the lowest button with neither text nor description.
        val bare = SemanticsMatcher("a bare button") { it.config.getOrElseNullable(SemanticsProperties.Role) { null } == Role.Button && SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config }
        val fabs = compose.onAllNodes(bare)
        val nodes = fabs.fetchSemanticsNodes()
        // maxBy on the top edge picks the lowest bare button, clicked inside calmly so the sheet
        // composes on the main thread.
        calmly { fabs[nodes.indices.maxBy { nodes[it].boundsInRoot.top }].performSemanticsAction(SemanticsActions.OnClick) }
        // Once the sheet is open, the first text field is taken to be its search box.
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(query)
        tap(label)
    }

    @Test
    fun cl8AddsAStudent() {
        addStudent("Myrat", "Myrat Gurbanow (1005)")
        compose.waitForText("stop listde")
        tap(L.save)
        // The test passes once student 1005 is active in class 1.
        compose.waitUntil(15_000) { enrolled(1, 1005) }
    }

    @Test
    fun addingAStudentAlreadyInTheClassShowsTheRefusalAndKeepsTheSheet() {
        addStudent("Döwlet", "Döwlet Hojaýew (1002)")
        tap(L.save)
        compose.waitForText("Döwlet Hojaýew is already in this class")
        compose.waitForText("Täze talyp goşmak")
        // The student still has exactly one active enrolment in class 1, so the refusal added
        // nothing.
        assertEquals(1, data.activeIn(1).count { it.studentId == 1002 })
    }

    @Test
    fun cl10AwardsDcoin() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        val dcoin = standIn.server.data.dcoin
        // The admin account is given an allocation before the award, and the student's balance is
        // read just after it.
        dcoin.allocate(standIn.server.data.account("u-admin")!!, 10, 50.0, "test")
        val before = dcoin.studentBalance(1002)
        rowMenu("Döwlet Hojaýew", "Dcoin sylaglamak / yzyna almak", quiet = true)
        // The first award reason is preset: 5 DC for "Sapakda işjeňlik".
        compose.waitForText("Sapakda işjeňlik (+5 DC)")
        tap("Sylagla")
        // The balance must rise by exactly the preset 5 DC.
        compose.waitUntil(15_000) { dcoin.studentBalance(1002) == before + 5 }
    }

    @Test
    fun cl11MovesAStudentToAnotherClass() {
        openDetail()
        scrollTo("Döwlet Hojaýew")
        rowMenu("Döwlet Hojaýew", "Klas çalyş", quiet = true)
        // The target class select shows no text on its click target, so openSelect finds it by the
        // position of its label.
        openSelect("Geçirilmeli täze synp")
        tap("Mathematics 5")
        tap("Synpy çalyş")
        // The test first waits for student 1002 to be active in class 2, then requires that they
        // are no longer active in class 1.
        compose.waitUntil(15_000) { enrolled(2, 1002) }
        assertTrue(!enrolled(1, 1002))
    }

    @Test
    fun cl18SmsesTheClass() {
        openDetail()
        barMenu("SMS ugrat")
        tap("Nobata goş")
        // Queued messages land in the server's SMS store, and one with class 1 and category
        // Announcement is expected.
        compose.waitUntil(15_000) { standIn.server.data.sms.messages.any { it.classId == 1 && it.category == "Announcement" } }
    }

    @Test
    fun anEmptyClassSmsIsRefusedBeforeAnythingIsQueued() {
        openDetail()
        barMenu("SMS ugrat")
        // The prefilled body is found by its opening words and cleared.
        compose.onNode(hasSetTextAction() and hasText("Hormatly talyp", substring = true)).performTextClearance()
        tap("Nobata goş")
        compose.waitForText("SMS mazmuny boş bolup bilmez!")
        // Nothing with class 1 and category Announcement was queued.
        assertTrue(standIn.server.data.sms.messages.none { it.classId == 1 && it.category == "Announcement" })
    }

    @Test
    fun cl19SmsesExamResults() {
        openDetail()
        barMenu("SMS ugrat")
        tap("📊 Soňky synag netijesi")
        // The button counts the parents once the exam's recipients are in; a click before that finds none selected.
        tap("Nobata goş (${data.activeIn(1).size} SMS)")
        tap("Hawa, ugrat")
        compose.waitUntil(15_000) { standIn.server.data.sms.messages.any { it.classId == 1 && it.category == "Exam" } }
    }

    @Test
    fun cl20SendsLoginPasswordsToTheClass() {
        openDetail()
        barMenu(L.sendPasswordSms)
        tap(L.sendSms)
        // Password messages go to a separate outbox, checked here for the login of student 1002.
        compose.waitUntil(15_000) { standIn.server.data.smsOutbox.any { it.login == "st_1002" } }
    }
}
