/*
 * Drives the teacher portal through its Compose UI under Robolectric, signed in with the teacher
 * credentials, and checks each action against the server data held by StandInRule rather than only
 * against the screen. Every test begins with openPortal, taps through tabs by text or content
 * description, and then polls the data with waitUntil for up to 15 seconds because the app writes
 * asynchronously. pick answers a file picker the app started for a result, and openedFile captures
 * the ACTION_VIEW intent the app fires and reads its bytes. One test skips the UI and calls
 * TeacherRepository from the Koin global context to check that a repeated gift with the same
 * operation id is applied once.
 */
package com.velsara.app.feature.teacher

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.teacher.data.GiveDcoinRequest
import com.velsara.app.feature.teacher.data.TeacherRepository
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

/** TP1–TP23: the teacher portal from MainActivity, signed in as the seed's teacher (classes English A1, Mathematics 5, Russian B1). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TeacherPortalTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * These are getters, so each access reads the current server data rather than a snapshot taken
     * at construction; a test can mutate it mid-run and later checks still see the change.
     */
    private val store get() = standIn.server.data
    private val portal get() = store.studentPortal
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Waiting for L.selectGroupForStudy is the sign that login finished and the portal loaded, so
     * every test's first tap lands on a rendered screen.
     */
    private fun openPortal() {
        compose.logIn("teacher@school.test", "Teacher123!")
        compose.waitForText(L.selectGroupForStudy)
    }

    /** Answers the file picker the app opened with the file [name] holding [text]. */
    private fun pick(name: String, text: String) {
        var request: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // request is assigned inside the polling lambda: waitUntil keeps asking the activity's
        // shadow for a started-for-result intent until the app has actually launched the picker.
        compose.waitUntil(15_000) { request = shadowOf(compose.activity).nextStartedActivityForResult; request != null }
        val file = File(app.cacheDir, name).apply { writeText(text) }
        // The authority is the package name plus ".filekit"; FileProvider resolves the cache file
        // to a content URI only if that authority is declared for the app.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", file)
        // Registering the supplier lets the app open the returned URI through the content resolver
        // and read the file's text.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        // Hands RESULT_OK back to the exact intent the app started, with the URI as data, as a
        // user's pick would.
        shadowOf(compose.activity).receiveResult(request!!.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** The file the app opened last, as ACTION_VIEW of [type]; its bytes. */
    private fun openedFile(type: String): ByteArray {
        var view: Intent? = null
        // Polls the application's shadow, not the activity's, because the ACTION_VIEW start is
        // looked for there.
        compose.waitUntil(15_000) { view = shadowOf(app).nextStartedActivity; view != null }
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        assertEquals(type, view!!.type)
        // Reads what the app exposed through its content URI, so the caller can compare it with
        // the file's stored text.
        return app.contentResolver.openInputStream(view!!.data!!)!!.readBytes()
    }

    /**
     * Matching only nodes inside a dialog keeps the confirm tap off a same-labelled control behind
     * it, such as the delete icon under the confirm dialog; onFirst takes the first match if
     * several remain.
     */
    private fun clickInDialog(text: String) =
        compose.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()

    @Test
    fun tp1_thePortalOpensOnMyGroupsAndRefreshes() {
        openPortal()
        compose.waitForText("English A1")
        compose.waitForText("Russian B1")
        // Renaming class 2 after the first load means "Mathematics 6" can only appear if the
        // refresh button fetches the list again.
        store.classes.klass(2).name = "Mathematics 6"
        compose.onNodeWithContentDescription(L.refresh).performClick()
        compose.waitForText("Mathematics 6")
    }

    @Test
    fun tp2_aPickedGroupShowsItsCard() {
        openPortal()
        compose.click("Russian B1")
        // The card shows the group's dates as "start – end"; the expected text is built from class
        // 4's own fields, so it follows whatever the seed holds.
        compose.waitForText(store.classes.klass(4).let { "${it.startDate} – ${it.endDate}" })
    }

    @Test
    fun tp3_attendanceIsTakenForTheGroup() {
        openPortal()
        compose.waitForText("Döwlet Hojaýew")
        compose.click(L.markPresent)
        compose.click(L.saveAttendance)
        val today = LocalDate.now().toString()
        // Passes once class 1 has a record dated today in which at least one student's lessons
        // contain a false entry.
        compose.waitUntil(15_000) { store.classes.attendances.any { s -> s.classId == 1 && s.date == today && s.marks.any { false in it.lessons } } }
    }

    @Test
    fun tp4_anExamIsCreatedWithScores() {
        openPortal()
        compose.click(L.examTab)
        compose.click(L.addExam)
        // Waits until more than one text field exists; the name field is matched by its label, and
        // the second editable node in tree order receives the score 88 checked below.
        compose.waitUntil(15_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
        compose.onNode(hasSetTextAction() and hasText(L.examName, substring = true)).performTextInput("Synag A")
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("88")
        compose.click(L.saveScores)
        compose.waitUntil(15_000) { store.classes.exams.any { e -> e.classId == 1 && e.title == "Synag A" && e.grades.any { it.grade == 88 } } }
    }

    @Test
    fun tp5_aGroupsHomeworkIsListed() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.waitForText("Present Simple: 20 sentences")
        compose.waitForText("Read a short story")
    }

    @Test
    fun tp6_homeworkIsGivenWithAFile() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.click(L.addHomeworkTo("English A1"))
        compose.onNode(hasSetTextAction() and hasText(L.hwTitleLabel, substring = true)).performTextInput("Irregular verbs")
        compose.click(L.hwAddFiles)
        pick("verbs.txt", "go went gone")
        compose.waitForText("verbs.txt")
        compose.click(L.hwSend)
        // The task must be stored under class 1 with the picked file attached by name, proving the
        // file travelled with the send.
        compose.waitUntil(15_000) { portal.homework.any { t -> t.classId == 1 && t.title == "Irregular verbs" && t.files.any { it.name == "verbs.txt" } } }
    }

    @Test
    fun tp7_filesAreAddedToATask() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.waitForText("present-simple.txt")
        compose.click(L.hwAddFiles)
        pick("more.txt", "more sentences")
        // Task 1 is the one holding present-simple.txt; the new file must be appended to it, then
        // also show on screen.
        compose.waitUntil(15_000) { portal.homework.first { it.id == 1 }.files.any { it.name == "more.txt" } }
        compose.waitForText("more.txt")
    }

    @Test
    fun tp8_aTaskFileOpens() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.click("present-simple.txt")
        // Compares task 1's first stored file text with the bytes the app opened as text/plain.
        assertEquals(portal.homework.first { it.id == 1 }.files.first().text, openedFile("text/plain").decodeToString())
    }

    @Test
    fun tp9_aTaskFileIsDeleted() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.waitForText("present-simple.txt")
        // The first delete icon is used; the dialog's delete button confirms it.
        compose.onAllNodesWithContentDescription(L.delete).onFirst().performClick()
        clickInDialog(L.delete)
        compose.waitUntil(15_000) { portal.homework.first { it.id == 1 }.files.isEmpty() }
    }

    @Test
    fun tp10_aTaskIsDeleted() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.waitForText("Present Simple: 20 sentences")
        // The "✎" control opens the task, whose dialog offers delete; task 1 must then be gone
        // from the data.
        compose.click("✎")
        clickInDialog(L.delete)
        compose.waitUntil(15_000) { portal.homework.none { it.id == 1 } }
    }

    @Test
    fun tp11_aHandInIsReturnedAndWorkOnPaperAcceptedWithItsReward() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.click(L.hwCheckN(1))
        compose.click(L.hwReturn)
        // Returning acts on student 1002's hand-in for task 1.
        compose.waitUntil(15_000) { portal.handIns.any { it.taskId == 1 && it.studentId == 1002 && it.status == "returned" } }
        // Aýna handed nothing in: her accept is the first one.
        compose.click(L.hwAccept)
        // Accepting work done on paper must also write an Award of 5.0 from teacher 11 to student
        // 1001 in the ledger, checked right after.
        compose.waitUntil(15_000) { portal.handIns.any { it.taskId == 1 && it.studentId == 1001 && it.status == "accepted" } }
        assertTrue(store.dcoin.ledger.any { it.type == "Award" && it.teacherId == 11 && it.studentId == 1001 && it.amount == 5.0 })
    }

    @Test
    fun tp12_myWalletAndHistoryAreShown() {
        openPortal()
        compose.click(L.navDcoin)
        // The wallet must show teacher 11's balance formatted by DzNum.fmt followed by " DC",
        // taken from the ledger at test time.
        compose.waitForText(DzNum.fmt(store.dcoin.teacherBalance(11)) + " DC")
        compose.click(L.history)
        compose.waitForText("Semestr paýy")
    }

    @Test
    fun tp13_dcoinIsGivenForAReason() {
        openPortal()
        compose.click(L.navDcoin)
        compose.click("Aýna Ataýewa")
        compose.click("Sapakda işjeňlik")
        // The give button's label comes from L.giveDcoinTo with "5" and 1; after the tap an Award
        // with the chosen reason must reach student 1001.
        compose.click(L.giveDcoinTo("5", 1))
        compose.waitUntil(15_000) {
            store.dcoin.ledger.any { it.type == "Award" && it.teacherId == 11 && it.studentId == 1001 && it.reason == "Sapakda işjeňlik" }
        }
    }

    @Test
    fun aGiftIsAppliedOnceForItsOperationId() {
        openPortal()
        // Waiting for the first group means login and dependency setup are done before the
        // repository is taken from GlobalContext.
        compose.waitForText("English A1")
        val repository = GlobalContext.get().get<TeacherRepository>()
        // Two students at 2.0 each under operation id "op-1": one application costs the teacher
        // 4.0.
        val gift = GiveDcoinRequest(1, listOf(1001, 1002), "award", 2.0, "Sapakda işjeňlik", "op-1")
        val before = store.dcoin.teacherBalance(11)
        val first = runBlocking { repository.giveDcoin(gift) }.getOrThrow()
        // The second call reuses the same request and operation id.
        val again = runBlocking { repository.giveDcoin(gift) }.getOrThrow()
        assertEquals(2, first.done)
        assertEquals(first, again)
        // With done == 2 and the repeat returning an equal result, the balance must drop by 4.0
        // once, not 8.0, within 0.001.
        assertEquals(before - 4.0, store.dcoin.teacherBalance(11), 0.001)
    }

    @Test
    fun tp14_eventsListMyRegisteredStudents() {
        openPortal()
        compose.click(L.events)
        compose.waitForText("Döwlet Hojaýew")
        compose.waitForText("Myrat Gurbanow")
        // The summary count must read two, matching the two students named above.
        compose.waitForText(L.totalRegistered(2))
    }

    @Test
    fun tp15_myGroupsAreNotifiedAboutAnEvent() {
        openPortal()
        compose.click(L.events)
        compose.click(L.notifyGroups)
        clickInDialog(L.send)
        // Sending to the groups must record a notice for event 2 from "u-teacher".
        compose.waitUntil(15_000) { store.teacher.notices.any { it.eventId == 2 && it.teacher == "u-teacher" } }
    }

    @Test
    fun tp16_aStudentIsMarkedAsCame() {
        openPortal()
        compose.click(L.events)
        compose.click(L.cameShort)
        // The tapped control must mark student 1002 as attended for event 3.
        compose.waitUntil(15_000) { store.teacher.eventMarks.any { it.eventId == 3 && it.studentId == 1002 && it.attended == true } }
    }

    @Test
    fun tp17_eventDcoinIsGivenToAStudent() {
        openPortal()
        compose.click(L.events)
        compose.click("+10 DC")
        compose.waitUntil(15_000) { store.teacher.eventMarks.any { it.eventId == 3 && it.studentId == 1005 && it.dcoinDone } }
        // The event mark must show the payment done and the ledger must hold a 10.0 Award for
        // student 1005.
        assertTrue(store.dcoin.ledger.any { it.type == "Award" && it.studentId == 1005 && it.amount == 10.0 })
    }

    @Test
    fun tp18_iJoinTheSummerCamp() {
        openPortal()
        compose.click(L.events)
        compose.click(L.parentSummerCamp)
        compose.click(L.campJoinAsTeacher)
        compose.waitForText(L.campJoinedAsTeacher)
        // Beyond the confirmation text, the server's camp teacher list must hold "u-teacher".
        assertTrue("u-teacher" in store.teacher.campTeachers)
    }

    @Test
    fun tp19_myPremiumQrIsShown() {
        openPortal()
        compose.click(L.navMarket)
        // Opening the market must make the server issue a QR for the teacher's account.
        compose.waitUntil(15_000) { store.issuedQrs.any { it.accountId == "u-teacher" } }
    }

    @Test
    fun tp20_myPremiumBalanceAndPurchasesAreShown() {
        openPortal()
        compose.click(L.navMarket)
        // The balance text is DzNum.money(18.0) plus " TMT", so it follows that formatter's
        // output.
        compose.waitForText(DzNum.money(18.0) + " TMT")
        compose.waitForText("Sandwich")
        compose.waitForText("Balans dolduryldy")
    }

    @Test
    fun tp21_myPhotoIsUploaded() {
        openPortal()
        compose.click(L.navProfile)
        compose.onNodeWithContentDescription(L.changePhoto).performClick()
        pick("me.png", "PNG")
        // The picked file must be stored as the avatar under "u-teacher".
        compose.waitUntil(15_000) { store.avatars.containsKey("u-teacher") }
    }

    @Test
    fun tp22_myScheduleAndNextLessonAreShown() {
        openPortal()
        compose.click(L.navProfile)
        compose.waitForText(L.mySchedule)
        compose.waitForText(L.nextLesson)
        // The card names one of the teacher's classes: "Mathematics 5 · Şu gün 14:00 · …".
        val mine = store.classes.classesTaughtBy("u-teacher").map { it.name }
        // Polls until a node contains any of the teacher's class names followed by " · ", without
        // fixing which class comes next.
        compose.waitUntil(15_000) { mine.any { compose.onAllNodes(hasText("$it · ", substring = true)).fetchSemanticsNodes().isNotEmpty() } }
    }

    @Test
    fun tp23_myClassesAndTheReportsOpen() {
        // English A2's main teacher is the admin; as its supporting teacher the teacher sees it listed.
        store.classes.klass(3).supportingTeacher = "u-teacher"
        // Clearing today's class 1 records means the record checked later can only come from the
        // sheet saved in this test.
        val today = LocalDate.now().toString()
        store.classes.attendances.removeAll { it.classId == 1 && it.date == today }
        openPortal()
        compose.click(L.navProfile)
        compose.click(L.classesFull)
        // The entry label disappearing shows the tap replaced the profile with the classes list.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(L.classesFull)).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Mathematics 5")
        compose.click("English A2")
        // Lets any navigation from the English A2 tap settle before asserting that the list is
        // still shown.
        compose.waitForIdle()
        // Still the list: the tap on English A2 opened nothing; the one on English A1 opens its detail.
        assertTrue(compose.onAllNodes(hasText("Mathematics 5")).fetchSemanticsNodes().isNotEmpty())
        compose.click("English A1")
        compose.waitForText("Synpdaky talyplar")
        compose.onNodeWithContentDescription("Ýoklamalar").performClick()
        compose.waitForText("Gatnaşyklar: English A1")
        val buttons = compose.onAllNodes(hasClickAction())
        val nodes = buttons.fetchSemanticsNodes()
        // Taps the clickable node whose bottom edge is lowest on screen; the choice rests on
        // layout alone, so a new button placed lower would be tapped instead.
        buttons[nodes.indices.maxBy { nodes[it].boundsInRoot.bottom }].performClick()
        compose.waitForText("Döwlet Hojaýew")
        compose.click("Ýatda sakla")
        compose.waitUntil(15_000) { store.classes.attendances.any { it.classId == 1 && it.date == today && it.recorder == "u-teacher" } }
        // The saved sheet closes itself once its answer is back; the backs wait for that.
        compose.waitForText("Gatnaşyk üstünlikli ýatda saklanyldy")
        // Three back presses, run on the UI thread, leave the class screens for the profile where
        // L.reports is shown.
        repeat(3) { compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() } }
        compose.click(L.reports)
        compose.waitForText(L.attendancesReport)
    }
}
