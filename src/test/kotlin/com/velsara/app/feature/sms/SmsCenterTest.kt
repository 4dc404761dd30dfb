package com.velsara.app.feature.sms

import android.app.Application
import android.content.ClipboardManager
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** SM1–SM7 from MainActivity against the stand-in's SMS queue, signed in as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
class SmsCenterTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val sms get() = standIn.server.data.sms

    private fun openSmsCenter() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(L.smsCenter)
        // The count is the whole store's size, 24 in the seed as later checks expect, not the size
        // of a page.
        compose.waitForText("${sms.messages.size} SMS")
    }

    /**
     * Throws while no item with that key has been loaded into the list.
     */
    private fun scrollTo(key: Any) = compose.onNode(hasScrollToKeyAction()).performScrollToKey(key)

    @Test
    fun historyLoadsAPageAtATimeAndFilters() {
        openSmsCenter()
        scrollTo("more")
        // 20 of the 24 messages are loaded; the button fetches the rest.
        compose.click("Ýene ýükle (20 / 24)")
        // The oldest SMS arrives with the second page.
        compose.waitUntil(15_000) { runCatching { scrollTo(1) }.isSuccess }
        compose.waitForText(sms.messages.first { it.id == 1 }.message)
        scrollTo("filters")
        compose.onNode(hasSetTextAction() and hasText("Telefon, ady ýa-da tekst...")).performTextInput("Batyr")
        // The expected count comes from the store, so the filter must match exactly the messages
        // to that recipient name.
        compose.waitForText("${sms.messages.count { it.recipientName == "Batyr Hojaýew" }} SMS")
    }

    @Test
    fun gatewayStatusCountsTheQueue() {
        openSmsCenter()
        compose.waitForText("Samsung Galaxy A14")
        compose.waitForText(if (sms.isOnline) "Onlaýn" else "Oflaýn")
        // The queue counts come from the seed's message statuses.
        compose.waitForText("Nobatda: 4 · Ugradylýar: 1")
    }

    @Test
    fun aNewDeviceKeyUnpairsThePhone() {
        openSmsCenter()
        compose.onNodeWithContentDescription("Sazlamalar").performClick()
        compose.waitForText("Jübütlendi")
        compose.click("Täze açar döret")
        compose.waitForText("Jübütlenmedi")
        // The regenerated key is shown on screen, and pairing is cleared in the store.
        compose.waitForText(sms.gateway.apiKey)
        assertEquals(false, sms.gateway.paired)
    }

    @Test
    fun oneSmsIsQueued() {
        openSmsCenter()
        compose.onNodeWithContentDescription("Täze SMS").performClick()
        compose.onNode(hasSetTextAction() and hasText("Telefon *")).performTextInput("+99365123456")
        compose.onNode(hasSetTextAction() and hasText("Alyjynyň ady")).performTextInput("Aýgül")
        compose.onNode(hasSetTextAction() and hasText("Habar *")).performTextInput("Ertir synag bar, gijä galmaň!")
        // The typed text fits in one SMS part.
        compose.waitForText("(1 SMS bölegi)")
        compose.click("Latyna öwür (Tygşytla)")
        // In the converted text, ä becomes a and ň becomes n.
        compose.waitForText("Ertir synag bar, gija galman!")
        compose.click("Ugrat")
        // The 24 seed messages plus the one just sent.
        compose.waitForText("25 SMS")
        // The message just sent is appended at the end of the store's list.
        val sent = sms.messages.last()
        // Status 0 and category Direct are what gets stored for a single send.
        assertEquals(listOf("+99365123456", "Aýgül", "Ertir synag bar, gija galman!", "Direct", 0), listOf(sent.phone, sent.recipientName, sent.message, sent.category, sent.status))
        // The queued count rises from 4 to 5.
        compose.waitForText("Nobatda: 5")
    }

    @Test
    fun aFailedSmsIsQueuedAgain() {
        openSmsCenter()
        // The latest message with status 3. Its id is also its list key.
        val failed = sms.messages.filter { it.status == 3 }.maxBy { it.createdAt }
        scrollTo(failed.id)
        compose.click("Täzeden ugrat")
        // Resending sets the status back to 0 and adds one to the retry count.
        compose.waitUntil(15_000) { sms.messages.first { it.id == failed.id }.status == 0 }
        assertEquals(1, sms.messages.first { it.id == failed.id }.retryCount)
    }

    @Test
    fun aQueuedSmsIsCancelled() {
        openSmsCenter()
        // The newest message by createdAt, which places it on the first page.
        val newest = sms.messages.maxBy { it.createdAt }
        scrollTo(newest.id)
        // The first matching button is tapped. The store check below confirms which message it
        // cancelled.
        compose.onAllNodes(hasText("Ýatyr")).onFirst().performClick()
        compose.waitUntil(15_000) { sms.messages.first { it.id == newest.id }.status == 4 }
        compose.waitForText("Ýatyryldy")
    }

    @Test
    fun anSmsTextIsCopied() {
        openSmsCenter()
        val newest = sms.messages.maxBy { it.createdAt }
        scrollTo(newest.id)
        compose.onAllNodes(hasContentDescription("Göçür")).onFirst().performClick()
        val clipboard = ApplicationProvider.getApplicationContext<Application>().getSystemService(ClipboardManager::class.java)!!
        // Polls the clipboard until its first item holds this message's text.
        compose.waitUntil(5_000) { clipboard.primaryClip?.getItemAt(0)?.text?.toString() == newest.message }
    }

    @Test
    fun aRejectedSmsShowsTheServersReason() {
        openSmsCenter()
        compose.onNodeWithContentDescription("Täze SMS").performClick()
        compose.onNode(hasSetTextAction() and hasText("Telefon *")).performTextInput("12-34")
        compose.onNode(hasSetTextAction() and hasText("Habar *")).performTextInput("Salam")
        compose.click("Ugrat")
        compose.waitForText("Telefon belgisi nädogry")
        // Nothing is added to the 24 seed messages.
        assertEquals(24, sms.messages.size)
    }
}
