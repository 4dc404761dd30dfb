package com.velsara.app.feature.students

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.click
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The students jobs (ST1-ST25) from MainActivity against the stand-in, logged in as the seed's admin. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StudentsTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val data get() = standIn.server.data.students

    private fun openStudents() {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.students)
        compose.waitForText("Jemi: 6 talyp")
    }

    private fun openMore(entry: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
    }

    @Test
    fun st1_listAndSearchStudents() {
        openStudents()
        compose.waitForText("Aýna Ataýewa")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Hojaýew")
        compose.waitForText("Jemi: 1 talyp")
        compose.waitForText("Döwlet Hojaýew")
    }

    @Test
    fun st11_openAStudentsCard() {
        openStudents()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("Serdar")
        compose.waitForText("Jemi: 1 talyp")
        compose.click("Serdar Ataýew")
        compose.waitForText("st_1003")
        compose.waitForText("pr_7 · Jeren Ataýewa")
    }

    @Test
    fun st20_deactivateAStopListEntry() {
        openMore("Stop list")
        compose.waitForText("Myrat Gurbanow")
        compose.click("Stop listden aýyr")
        compose.waitForText("Stop list boş.")
        assertFalse(data.stopList.first { it.studentId == 1005 }.isActive)
    }
}
