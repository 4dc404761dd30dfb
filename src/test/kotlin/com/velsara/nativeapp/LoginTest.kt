package com.velsara.nativeapp

import com.velsara.app.core.i18n.L
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** S1, S4, S5: start, then log in as a student, a parent, or with a wrong password (S3 is StartAppTest). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LoginTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    @Test
    fun launchWithoutSessionShowsLogin() {
        compose.waitForText(L.loginTitle)
    }

    @Test
    fun wrongPasswordShowsTheError() {
        compose.logIn("admin@school.test", "wrong-password")
        compose.waitForText(L.invalidCredentials)
    }

    @Test
    fun studentReachesTheStudentBranch() {
        compose.logIn("st_1001", "Student123!")
        compose.waitForText("Aýna Ataýewa")
    }

    @Test
    fun parentReachesTheParentBranch() {
        compose.logIn("pr_7", "Parent123!")
        compose.waitForText("Jeren Ataýewa")
    }
}
