package com.velsara.app.feature.parent

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.velsara.app.core.files.DzPrefs
import com.velsara.app.core.i18n.L
import kotlinx.coroutines.runBlocking
import com.velsara.app.core.util.DzNum
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import standin.childPremium
import standin.dcoinRanking
import standin.parentPremium

/** PP1–PP8: the parent portal from MainActivity, signed in as the seed's parent pr_7 (children Aýna and Serdar). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class ParentPortalTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data
    private val parent get() = store.findByLogin("pr_7")!!

    private fun openPortal() {
        runBlocking { DzPrefs.set("notify_asked", "1") } // the notification prompt was answered in an earlier run
        compose.logIn("pr_7", "Parent123!")
        compose.waitForText("Aýna Ataýewa")
    }

    @Test
    fun theDashboardListsMyChildrenAndTheSelectedChildsClassesAndInvoices() {
        openPortal()
        compose.waitForText("Serdar Ataýew")
        // Aýna is selected first: her classes and the invoice of her English class.
        compose.waitForText("English A1")
        compose.waitForText("#F-2025-0011")
        compose.click("Serdar Ataýew")
        compose.waitForText("Russian B1")
        compose.waitForText("#F-2026-0015")
    }

    @Test
    fun aChildsDcoinBalanceHistoryAndRankingAreShown() {
        openPortal()
        compose.click(L.navDcoin)
        val balance = store.dcoin.studentBalance(1001)
        compose.waitForText(DzNum.fmt(balance))
        val place = (store.dcoinRanking(1001)["centre"]!!.jsonObject["myPlace"] as JsonPrimitive).content
        compose.waitForText(place)
    }

    @Test
    fun myPremiumBalanceIsShownAndSentToAChildOnce() {
        openPortal()
        compose.click(L.navMarket)
        compose.waitForText(DzNum.money(store.parentPremium(parent)))
        compose.click(L.transferShort)
        compose.onNode(hasSetTextAction() and hasText(L.transferAmount, substring = true)).performTextInput("20")
        // The sheet's button is drawn after the card's button of the same name.
        compose.onAllNodes(hasText(L.transferSend) and hasClickAction()).onLast().performClick()
        // The confirmation repeats the child and the amount; its button sends.
        compose.waitForText(L.transferConfirm("Aýna Ataýewa", DzNum.money(20.0)))
        compose.onAllNodes(hasText(L.transferSend)).onLast().performClick()
        compose.waitUntil(15_000) { store.parentPortal.transfers.isNotEmpty() }
        assertEquals(20.0, store.childPremium(1001), 0.001)
        assertEquals(100.0, store.parentPremium(parent), 0.001)
    }
}
