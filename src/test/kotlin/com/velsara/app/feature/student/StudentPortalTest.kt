package com.velsara.app.feature.student

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzNum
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
import org.robolectric.Shadows.shadowOf
import java.io.File

/** SP1–SP17 from MainActivity against the stand-in, signed in as the seed's student st_1001 (st_1003 for the photo upload). */
@RunWith(RobolectricTestRunner::class)
class StudentPortalTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Getters, so each read reaches the server data of the test that is running.
     */
    private val store get() = standIn.server.data
    private val portal get() = store.studentPortal
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Defaults to the first seed student; the photo test passes a different login.
     */
    private fun openPortal(login: String = "st_1001", password: String = "Student123!") {
        compose.logIn(login, password)
        // The badge shows the student's code, which is the login.
        compose.waitForText(L.studentIdBadge(login.uppercase()))
    }

    /** The file the app opened last, as ACTION_VIEW of [type]; its bytes. */
    private fun openedFile(type: String): ByteArray {
        // Assigned inside the polling lambda below.
        var view: Intent? = null
        // nextStartedActivity removes the intent from Robolectric's queue. Each call therefore
        // sees the next launch, and a launch is never read twice.
        compose.waitUntil(15_000) { view = shadowOf(app).nextStartedActivity; view != null }
        assertEquals(Intent.ACTION_VIEW, view!!.action)
        assertEquals(type, view!!.type)
        // Opens the intent's content Uri through the app's content resolver and returns every
        // byte.
        return app.contentResolver.openInputStream(view!!.data!!)!!.readBytes()
    }

    /** Brings the lazy list's item [key] into composition. */
    private fun scrollTo(key: Any) {
        // The list may not be composed yet, and performScrollToKey fails when there is no node to
        // act on.
        compose.waitUntil(15_000) { compose.onAllNodes(hasScrollToKeyAction()).fetchSemanticsNodes().isNotEmpty() }
        // When more than one scrollable list is on screen, the first one is used.
        compose.onAllNodes(hasScrollToKeyAction()).onFirst().performScrollToKey(key)
    }

    private fun clickInDialog(text: String) =
        compose.onAllNodes(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()

    @Test
    fun sp1_thePortalOpensOnStudyAndRefreshes() {
        openPortal()
        compose.waitForText("Aýna Ataýewa")
        // The name changes only in the store. The screen shows it once the refresh fetches the
        // data again.
        store.students.requireStudent(1001).firstName = "Aýnur"
        compose.onNodeWithContentDescription(L.refresh).performClick()
        compose.waitForText("Aýnur Ataýewa")
    }

    @Test
    fun sp2_theIdCardAndTheProfileShowTheStudent() {
        openPortal()
        compose.click(L.navProfile)
        // The expected text is built from the store's birth date, which must be non-null for this
        // student.
        compose.waitForText(L.bornOn(store.students.requireStudent(1001).birthDate!!))
        compose.waitForText(L.roleStudent)
    }

    @Test
    fun sp3_aCourseShowsItsAttendanceAndGrades() {
        openPortal()
        compose.waitForText("English A1")
        compose.waitForText(L.attendance)
        compose.waitForText(L.examResults)
        // A grade listed among the course's exam results.
        compose.waitForText("85")
    }

    @Test
    fun sp4_homeworkListsTheTasksOfMyClasses() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.waitForText("Fractions: page 42")
        compose.waitForText("Present Simple: 20 sentences")
    }

    @Test
    fun sp5_homeworkIsHandedIn() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.click(L.hwSubmit)
        // Handing in writes a submitted hand-in for task 3 by student 1001.
        compose.waitUntil(15_000) { portal.handIns.any { it.studentId == 1001 && it.taskId == 3 && it.status == "submitted" } }
        compose.waitForText(L.hwWaitingCheck)
    }

    @Test
    fun sp6_aHomeworkFileOpens() {
        openPortal()
        compose.click(L.homeworkTab)
        compose.click("present-simple.txt")
        // The opened bytes must equal the text of the first file attached to homework 1.
        assertEquals(portal.homework.first { it.id == 1 }.files.first().text, openedFile("text/plain").decodeToString())
    }

    @Test
    fun sp7_aCertificateOpensAsItsPdf() {
        openPortal()
        compose.waitForText(L.myCourses)
        // Certificates sit lower in the list, so the item is brought into composition before it is
        // tapped.
        scrollTo("certificates")
        compose.click("English A1 — completed")
        // Only the header is checked: the bytes must begin like a PDF 1.4 file.
        assertTrue(openedFile("application/pdf").decodeToString().startsWith("%PDF-1.4"))
    }

    @Test
    fun sp8_dcoinShowsTheBalanceAndTheHistory() {
        openPortal()
        compose.click(L.navDcoin)
        // The balance is formatted by the app's own helper, so the text matches whatever the store
        // holds.
        compose.waitForText(DzNum.fmt(store.dcoin.studentBalance(1001)) + " DC")
        compose.click(L.dcoinHistory)
        compose.waitForText("Sapakda işjeňlik")
    }

    @Test
    fun sp9_theRankingListsTheClassmates() {
        openPortal()
        compose.click(L.navDcoin)
        compose.waitForText("Serdar Ataýew")
    }

    @Test
    fun sp10_thePremiumQrIsIssuedForMe() {
        openPortal()
        compose.click(L.navMarket)
        // Opening the market is all it takes; no tap requests the QR.
        compose.waitUntil(15_000) { store.issuedQrs.any { it.accountId == "st_1001" } }
    }

    @Test
    fun sp11_thePremiumBalanceAndPurchasesShow() {
        openPortal()
        compose.click(L.navMarket)
        // 37.5 TMT, formatted the way the app formats money.
        compose.waitForText(DzNum.money(37.5) + " TMT")
        scrollTo("history")
        compose.waitForText("Şokolad")
    }

    @Test
    fun sp12_aProfilePhotoGoesForApproval() {
        openPortal("st_1003", "Student456!")
        compose.click(L.navProfile)
        compose.onNodeWithContentDescription(L.changePhoto).performClick()
        // Taken before the result is sent, because receiveResult needs the intent that made the
        // request.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        // A small file in the cache directory serves as the chosen image.
        val photo = File(app.cacheDir, "me.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1)) }
        // The Uri goes through the app's FileProvider authority, which is the package name plus
        // .filekit.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", photo)
        // The shadowed resolver serves the file's bytes to whatever opens that Uri.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText(L.photoWaitsApproval)
        // One pending request carrying the file's name is stored for student 1003.
        assertTrue(portal.photoRequests.any { it.studentId == 1003 && it.status == "Pending" && it.fileName == "me.png" })
    }

    @Test
    fun sp13_thePendingPhotoIsCancelled() {
        openPortal()
        compose.click(L.navProfile)
        // The seed already holds a pending request for this student.
        compose.waitForText(L.photoWaitsApproval)
        compose.click(L.photoCancelRequest)
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(L.photoWaitsApproval)).fetchSemanticsNodes().isEmpty() }
        // Request 1 is marked Cancelled rather than removed.
        assertEquals("Cancelled", portal.photoRequests.first { it.id == 1 }.status)
    }

    @Test
    fun sp14_eventsListWithTheirPosters() {
        openPortal()
        compose.click(L.studentEvents)
        compose.waitForText("Matematika bäsleşigi")
        scrollTo(1)
        compose.waitForText("Iňlis dili klubu")
    }

    @Test
    fun sp15_anEventIsRegisteredForAndCancelled() {
        openPortal()
        compose.click(L.studentEvents)
        compose.waitForText("Matematika bäsleşigi")
        scrollTo(1)
        compose.click(L.register)
        // The registration for event 1 starts with status New.
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1001 && it.eventId == 1 && it.status == "New" } }
        compose.click(L.cancelRegistration)
        clickInDialog(L.cancelRegistration)
        // Exactly one of this student's registrations ends up Cancelled.
        compose.waitUntil(15_000) { portal.registrations.filter { it.studentId == 1001 }.count { it.status == "Cancelled" } == 1 }
    }

    @Test
    fun sp16_theSummerCampShows() {
        openPortal()
        compose.click(L.summerCamp)
        compose.waitForText("Tomusky dil lageri")
        compose.waitForText("Ýazyl")
    }

    @Test
    fun sp17_theCampIsBookedAndWithdrawn() {
        openPortal()
        compose.click(L.summerCamp)
        compose.click("Ýazyl")
        compose.waitForText(L.booked)
        // A camp booking is stored as a registration with no event id.
        assertTrue(portal.registrations.any { it.studentId == 1001 && it.eventId == null && it.status == "New" })
        compose.click(L.cancelBooking)
        clickInDialog(L.cancelBooking)
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1001 && it.eventId == null && it.status == "Cancelled" } }
        // The booking button comes back once the booking is withdrawn.
        compose.waitForText("Ýazyl")
    }
}
