package com.velsara.app.feature.teacher

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.velsara.app.core.i18n.L
import com.velsara.nativeapp.StandInRule
import com.velsara.nativeapp.appRule
import com.velsara.nativeapp.appRules
import com.velsara.nativeapp.logIn
import com.velsara.nativeapp.waitForText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** TP1–TP23: the teacher portal from MainActivity, signed in as the seed's teacher (classes English A1, Mathematics 5, Russian B1). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
class TeacherPortalTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    private val store get() = standIn.server.data

    private fun openPortal() {
        compose.logIn("teacher@school.test", "Teacher123!")
        compose.waitForText(L.selectGroupForStudy)
    }

    @Test
    fun tp1_thePortalOpensOnMyGroupsAndRefreshes() {
        openPortal()
        compose.waitForText("English A1")
        compose.waitForText("Russian B1")
        store.classes.klass(2).name = "Mathematics 6"
        compose.onNodeWithContentDescription(L.refresh).performClick()
        compose.waitForText("Mathematics 6")
    }
}
