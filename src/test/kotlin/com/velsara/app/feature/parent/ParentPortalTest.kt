/*
 * Drives the parent portal through MainActivity's Compose UI under Robolectric, signed in as
 * parent pr_7, and checks each outcome on screen and in the server data reached through
 * StandInRule. Each test starts with openPortal, which marks the notification prompt as answered,
 * logs in and waits for the dashboard before going on. store, portal, app and parent are getters,
 * so each use reads the current server data, and some tests change that data and expect the screen
 * to follow. Waits on server writes poll for up to 15 seconds. The last test calls the repository
 * from Koin directly to check refusals without the UI.
 */
package com.velsara.app.feature.parent

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import kotlinx.coroutines.runBlocking
import com.velsara.app.core.network.ApiError
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.parent.data.ParentPortalRepository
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
import org.robolectric.annotation.Config
import org.koin.core.context.GlobalContext
import org.robolectric.Shadows.shadowOf
import java.io.File
import standin.childPremium
import standin.parentPremium
import standin.studentRanking

/** PP1–PP14: the parent portal from MainActivity, signed in as the seed's parent pr_7 (children Aýna and Serdar). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class ParentPortalTest {
    /**
     * Holds the server whose data the tests seed and inspect; it goes with compose into appRules,
     * so its setup is part of the one rule JUnit runs.
     */
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data
    private val portal get() = store.studentPortal
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Looked up by login on each access; the !! throws if no account pr_7 exists in the data.
     */
    private val parent get() = store.findByLogin("pr_7")!!

    private fun openPortal() {
        // runBlocking finishes writing the preference before logIn starts, so the app already
        // finds notify_asked set.
        runBlocking { DzPrefs.set("notify_asked", "1") } // the notification prompt was answered in an earlier run
        compose.logIn("pr_7", "Parent123!")
        // The dashboard counts as ready once the first child's name shows.
        compose.waitForText("Aýna Ataýewa")
    }

    @Test
    fun theDashboardListsMyChildrenAndTheSelectedChildsClassesAndInvoices() {
        openPortal()
        compose.waitForText("Serdar Ataýew")
        // Aýna is selected first: her classes and the invoice of her English class.
        compose.waitForText("English A1")
        compose.waitForText("#F-2025-0011")
        // Picking the second child swaps the classes and invoices below for his, so Russian B1 and
        // invoice #F-2026-0015 must appear.
        compose.click("Serdar Ataýew")
        compose.waitForText("Russian B1")
        compose.waitForText("#F-2026-0015")
    }

    @Test
    fun theChildrenAreReloadedOnRefresh() {
        openPortal()
        // Renames student 1003 on the server after the dashboard has loaded, so the new first name
        // can appear only if refresh fetches the children again.
        store.students.requireStudent(1003).firstName = "Serdarjan"
        compose.onNodeWithContentDescription(L.refresh).performClick()
        compose.waitForText("Serdarjan Ataýew")
    }

    @Test
    fun aChildsDcoinBalanceHistoryAndRankingAreShown() {
        openPortal()
        compose.click(L.navDcoin)
        // The expected text is the server's balance for student 1001 passed through DzNum.fmt, so
        // the check holds whatever the seeded amount is.
        val balance = store.dcoin.studentBalance(1001)
        compose.waitForText(DzNum.fmt(balance))
        // myPlace is the student's place in the centre ranking, matched as plain digits.
        val place = store.studentRanking(1001).centre.myPlace.toString()
        compose.waitForText(place)
    }

    @Test
    fun myPremiumBalanceIsShownAndSentToAChildOnce() {
        openPortal()
        compose.click(L.navMarket)
        compose.waitForText(DzNum.money(store.parentPremium(parent)))
        compose.click(L.transferShort)
        // The amount field is the editable node whose text contains the amount label; typing 20
        // sets the transfer.
        compose.onNode(hasSetTextAction() and hasText(L.transferAmount, substring = true)).performTextInput("20")
        // The sheet's button is drawn after the card's button of the same name.
        compose.onAllNodes(hasText(L.transferSend) and hasClickAction()).onLast().performClick()
        // The confirmation repeats the child and the amount; its button sends.
        compose.waitForText(L.transferConfirm("Aýna Ataýewa", DzNum.money(20.0)))
        // More than one node carries the send text, so the last one is taken again, here the
        // confirmation's.
        compose.onAllNodes(hasText(L.transferSend)).onLast().performClick()
        val before = store.childPremium(1001)
        // The server's transfer list gains an entry once the send completes, so the balances below
        // are read after that.
        compose.waitUntil(15_000) { store.parentPortal.transfers.isNotEmpty() }
        assertEquals(before + 20.0, store.childPremium(1001), 0.001)
        // After sending 20 the parent must hold 100.0 and the child 20 more than before; 0.001
        // absorbs floating-point error.
        assertEquals(100.0, store.parentPremium(parent), 0.001)
    }

    @Test
    fun myLivePaymentQrIsShown() {
        openPortal()
        compose.click(L.navMarket)
        compose.click(L.qrCodeShort)
        // The countdown shows only once the server has issued a code.
        compose.waitForText(L.qrRefreshIn(90).substringBefore("90"))
    }

    @Test
    fun aChildsPurchasesAreShownUnderItsSpending() {
        openPortal()
        compose.click(L.navMarket)
        // The spending header shows student 1001's premium money with the TMT suffix, and a
        // purchase follows under it.
        compose.waitForText("${DzNum.money(store.childPremium(1001))} TMT")
        compose.waitForText("Şokolad")
    }

    @Test
    fun eventsListWithMyChildrensRegistrations() {
        openPortal()
        compose.click(L.events)
        compose.waitForText("Matematika bäsleşigi")
        // Aýna's registration for the contest is still new; the past festival offers nobody a registration.
        compose.waitForText("${L.registered} (New)")
        compose.waitForText("Güýz baýramy")
        compose.waitForText(L.past)
    }

    @Test
    fun aChildIsRegisteredForAnEventAndCancelled() {
        openPortal()
        compose.click(L.events)
        // The contest comes first: Aýna is registered, Serdar's button registers him.
        compose.click(L.register)
        // Student 1003 gains a registration for event 2 with status New on the server.
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1003 && it.eventId == 2 && it.status == "New" } }
        // Two cancel buttons exist once both children are registered, so this wait ends only after
        // the card has redrawn.
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(L.cancelRegistration) and hasClickAction()).fetchSemanticsNodes().size == 2 }
        // The last cancel button belongs to student 1003, whose card follows the first child's.
        compose.onAllNodes(hasText(L.cancelRegistration) and hasClickAction()).onLast().performClick()
        // The confirmation dialog's button has the same text; hasAnyAncestor(isDialog()) keeps
        // only the one inside the dialog.
        compose.onAllNodes(hasText(L.cancelRegistration) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        // Cancelling keeps the record and changes its status to Cancelled.
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1003 && it.eventId == 2 && it.status == "Cancelled" } }
    }

    @Test
    fun theSummerCampShowsEachChildsBooking() {
        openPortal()
        compose.click(L.summerCamp)
        compose.waitForText("Tomusky dil lageri")
        // Serdar's booking is confirmed: it can no longer be cancelled here; Aýna can still book.
        compose.waitForText("Confirmed")
        compose.waitForText(L.bookNow)
        // No node carries the cancel-booking text: the confirmed booking offers no cancel, and the
        // child without a booking has none to cancel.
        assertEquals(0, compose.onAllNodes(hasText(L.cancelBooking)).fetchSemanticsNodes().size)
    }

    @Test
    fun aChildIsBookedForTheCampAndCancelled() {
        openPortal()
        compose.click(L.summerCamp)
        compose.click(L.bookNow)
        // Camp bookings are the registrations with a null eventId; student 1001's appears with
        // status New.
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1001 && it.eventId == null && it.status == "New" } }
        compose.click(L.cancelBooking)
        compose.onAllNodes(hasText(L.cancelBooking) and hasClickAction() and hasAnyAncestor(isDialog())).onFirst().performClick()
        compose.waitUntil(15_000) { portal.registrations.any { it.studentId == 1001 && it.eventId == null && it.status == "Cancelled" } }
        compose.waitForText(L.bookNow)
    }

    @Test
    fun myPhotoIsChanged() {
        openPortal()
        compose.click(L.navProfile)
        compose.onNodeWithContentDescription(L.changePhoto).performClick()
        // Takes the picker request the photo button launched, so the test can answer it the way
        // the picker would.
        val request = shadowOf(compose.activity).nextStartedActivityForResult
        // A few fixed bytes written to the cache directory serve as the picked photo.
        val photo = File(app.cacheDir, "me.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1)) }
        // FileProvider serves files under an authority declared in the manifest; getUriForFile
        // throws if the .filekit authority has no such entry.
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.filekit", photo)
        // Robolectric's content resolver returns the file's bytes whenever the app opens this uri.
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { photo.inputStream() }
        // Delivers RESULT_OK with the uri as data to the request captured above.
        shadowOf(compose.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForText(L.photoSaved)
        // avatars maps the parent's id to a key of photos, and that pair's second part holds the
        // stored bytes; they must equal the picked file byte for byte.
        assertEquals(photo.readBytes().toList(), store.parentPortal.photos[store.parentPortal.avatars[parent.id]]!!.second.toList())
    }

    @Test
    fun eachChildsCertificatesShowOnItsDashboardAndOpen() {
        openPortal()
        compose.waitForText("English A1 — completed")
        compose.click("Serdar Ataýew")
        compose.waitForText("English A2 — completed")
        // Certificates follow the selected child: the first child's certificate is gone from the
        // second child's dashboard.
        assertEquals(0, compose.onAllNodes(hasText("English A1 — completed")).fetchSemanticsNodes().size)
        compose.click("English A2 — completed")
        var view: Intent? = null
        // nextStartedActivity removes the intent it returns, so the lambda stores it in view for
        // the asserts below.
        compose.waitUntil(15_000) { view = shadowOf(app).nextStartedActivity; view != null }
        assertEquals("application/pdf", view!!.type)
        // The viewed uri must open through the content resolver and begin with %PDF-1.4.
        assertTrue(app.contentResolver.openInputStream(view!!.data!!)!!.readBytes().decodeToString().startsWith("%PDF-1.4"))
    }

    @Test
    fun aChildWhoIsNotMineIsRefused() {
        openPortal()
        // Takes the repository from Koin's global context, so the server is called for a child
        // pr_7 does not have, with no UI in the way.
        val repo = GlobalContext.get().get<ParentPortalRepository>()
        // Student 1002 is pr_8's child.
        val registrations = portal.registrations.count { it.studentId == 1002 }
        runBlocking {
            // Each call for student 1002 must fail with ApiError.Forbidden, which exceptionOrNull
            // takes out of the Result.
            assertTrue(repo.registerChildForEvent(1, 1002).exceptionOrNull() is ApiError.Forbidden)
            assertTrue(repo.registerChildForSummerCamp(1002).exceptionOrNull() is ApiError.Forbidden)
            assertTrue(repo.getChildSpending(1002).exceptionOrNull() is ApiError.Forbidden)
            // getOrThrow requires the certificate call itself to succeed; its items simply leave
            // out student 1002.
            assertTrue(repo.getCertificates().getOrThrow().items.none { it.studentId == 1002 })
        }
        assertEquals(registrations, portal.registrations.count { it.studentId == 1002 })
    }
}
