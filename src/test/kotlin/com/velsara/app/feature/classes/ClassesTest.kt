package com.velsara.app.feature.classes

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.velsara.app.core.i18n.L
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

/** Jobs CL1–CL26 from MainActivity, logged in as the seed's admin, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClassesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val data get() = standIn.server.data.classes

    private fun openClasses() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.classes)
        compose.waitForText("English A1")
    }

    /** Opens English A1 (class 1) from the list. */
    private fun openDetail() {
        openClasses()
        compose.click("English A1")
        compose.waitForText("Gülnara Annaýewa")
    }

    /** Scrolls the screen's list until [text] shows. */
    private fun scrollTo(text: String) {
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true))
        compose.waitForText(text)
    }

    private fun tapIcon(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
    }

    @Test
    fun cl1ListsAndSearchesClasses() {
        openClasses()
        compose.onNode(hasSetTextAction()).performTextInput("Russian")
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("English A1")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Russian B1")
    }

    @Test
    fun cl6ShowsClassDetailWithStudentsAndQuitList() {
        openDetail()
        compose.waitForText("Merdan Orazow")
        scrollTo("Aýna Ataýewa")
        scrollTo("Klasdan çykanlar (1)")
    }

    @Test
    fun cl21ListsAttendanceSheets() {
        openDetail()
        tapIcon("Ýoklamalar")
        compose.waitForText("10.12.2025")
        compose.waitForText("Jemi: 2 sapak")
    }

    @Test
    fun cl24ListsExams() {
        openDetail()
        tapIcon("Synaglar")
        compose.waitForText("Unit test 3")
        compose.waitForText("Jemi: 2 synag")
    }
}
