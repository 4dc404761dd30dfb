/*
 * Covers the admin's user and role screens: listing and filtering users, exporting them to xlsx,
 * editing roles, blocking, team order and visibility, creating users and roles, changing one's own
 * password, and editing a role's permissions. open logs in as the admin, reaches an entry from
 * L.more and waits for known text. userAction narrows the list to one login through search and
 * then opens that card's menu. Results are checked in the server data, through user for accounts
 * and rolePermissions for roles.
 */
package com.velsara.app.feature.users

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.zip.ZipInputStream
import standin.Account

/** Jobs U1-U11 from MainActivity, logged in as the seed's admin (UsersManage). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class UsersTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Looks the account up by login in the current server data; first throws if no account has
     * that login.
     */
    private fun user(login: String): Account = standIn.server.data.accounts.first { it.login == login }

    private fun open(entry: String, shown: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
        compose.waitForText(shown)
    }

    /**
     * Polls for up to 10 seconds until no node contains the text as a substring.
     */
    private fun gone(text: String) = compose.waitUntil(10_000) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }

    /**
     * The search box is taken as the first editable node on the screen.
     */
    private fun search(text: String) = compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(text)

    /**
     * Matches the one editable node whose text contains the label; onNode fails if none or several
     * match.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /** Narrows the list to [login] and picks [action] from its card's menu. */
    private fun userAction(login: String, action: String) {
        search(login)
        // Waits for another known login to vanish as proof the search applied; for the admin it
        // watches reception, since the admin's own address stays listed.
        gone(if (login == "admin@school.test") "reception@school.test" else "admin@school.test")
        // After narrowing, the first menu button belongs to the one remaining card.
        compose.onAllNodesWithContentDescription("Menýu").onFirst().performClick()
        compose.click(action)
    }

    @Test
    fun u1ListsUsersAndNarrowsThemBySearchAndTeam() {
        open(L.users, "reception@school.test")
        compose.waitForText("Gülnara Annaýewa")
        search("teacher")
        compose.waitForText("teacher2@school.test")
        gone("reception@school.test")
        compose.click("Komandada")
        gone("teacher2@school.test")
        compose.waitForText("teacher@school.test")
    }

    @Test
    fun u2ExportsTheUsersToExcel() {
        open(L.users, "reception@school.test")
        // Here the last menu node is taken, whereas userAction takes the first.
        compose.onAllNodesWithContentDescription("Menýu").onLast().performClick()
        compose.click("Excel (.xlsx)")
        compose.waitUntil(10_000) { shadowOf(compose.activity.application).peekNextStartedActivity() != null }
        val send = shadowOf(compose.activity.application).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val xlsx = send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals("Ulanyjylar.xlsx", xlsx.lastPathSegment)
        val text = StringBuilder()
        ZipInputStream(compose.activity.contentResolver.openInputStream(xlsx)!!.readBytes().inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { text.append(zip.readBytes().decodeToString()) }
        }
        // All zip entries are joined as text, so the check finds both strings wherever the
        // workbook stores them.
        assertTrue("teacher2@school.test" in text && "Gülnara Annaýewa" in text)
    }

    @Test
    fun u3EditsAUsersRoles() {
        open(L.users, "reception@school.test")
        userAction("reception@school.test", "Hukuklary sazla")
        compose.click("Teacher")
        compose.click(L.save)
        compose.waitForText("Hukuklar saklandy")
        // The role is added, not swapped: Reception stays and Teacher joins it.
        assertEquals(setOf("Reception", "Teacher"), user("reception@school.test").roles.toSet())
    }

    @Test
    fun u4BlocksAUserWhoCanNoLongerLogIn() {
        open(L.users, "reception@school.test")
        userAction("reception@school.test", "Blokla")
        compose.click("Hawa, blokla")
        compose.waitForText("Bloklanan")
        assertTrue(user("reception@school.test").isBlocked)
    }

    @Test
    fun u5SetsAUsersTeamOrder() {
        open(L.users, "reception@school.test")
        // The menu label includes the current order, 0 before the change.
        userAction("reception@school.test", "Komanda tertibi (0)")
        field("Tertip belgisi").performTextReplacement("7")
        compose.click(L.save)
        compose.waitForText("Komanda tertibi üýtgedildi")
        assertEquals(7, user("reception@school.test").teamOrder)
    }

    @Test
    fun u6ShowsAUserOnTheTeamPage() {
        open(L.users, "reception@school.test")
        userAction("reception@school.test", "Komanda goş")
        // Showing the user on the team page labels the card with its order, here #0.
        compose.waitForText("Komandada #0")
        assertTrue(user("reception@school.test").showOnTeams)
    }

    @Test
    fun u7CreatesAUserWithPasswordAndRoles() {
        open(L.users, "reception@school.test")
        compose.onAllNodesWithContentDescription("Täze ulanyjy").onFirst().performClick()
        compose.waitForText("Familýasy")
        field("Familýasy").performTextInput("Myradow")
        field("Ady (First").performTextInput("Batyr")
        field("Email (Login)").performTextInput("batyr@school.test")
        field("Parol (Password)").performTextInput("Batyr123")
        field("tassyklaň").performTextInput("Batyr123")
        compose.click("Teacher")
        // performScrollTo brings the save button into view before the tap, as the form may run
        // past the visible area.
        compose.onNode(hasText("Ýatda sakla")).performScrollTo().performClick()
        compose.waitUntil(10_000) { standIn.server.data.accounts.any { it.login == "batyr@school.test" } }
        gone("Familýasy")
        search("batyr")
        compose.waitForText("Batyr Myradow")
        val created = user("batyr@school.test")
        assertEquals(listOf("Teacher"), created.roles)
        // The account's password field must equal the text typed twice in the form.
        assertEquals("Batyr123", created.password)
    }

    @Test
    fun u9ListsRoles() {
        open(L.roles, "Reception")
        compose.waitForText("Admin")
        compose.waitForText("Teacher")
    }

    @Test
    fun u10CreatesARole() {
        open(L.roles, "Reception")
        compose.onAllNodesWithContentDescription("Täze hukuk goşmak").onFirst().performClick()
        field("Hukugyň ady").performTextInput("Accountant")
        compose.click(L.save)
        // rolePermissions is keyed by role name, so the new role appears as a key.
        compose.waitUntil(10_000) { "Accountant" in standIn.server.data.rolePermissions }
        gone("Hukugyň ady")
        compose.waitForText("Accountant")
    }

    @Test
    fun u8EditsOnesOwnAccountWithTheCurrentPassword() {
        open(L.users, "reception@school.test")
        userAction("admin@school.test", "Üýtget")
        compose.waitForText("Häzirki parol")
        field("Täze parol (New").performTextInput("Admin456!")
        field("Täze paroly tassyklaň").performTextInput("Admin456!")
        field("Häzirki parol").performTextInput("Admin123!")
        compose.onNode(hasText("Ýatda sakla")).performScrollTo().performClick()
        compose.waitForText("Ulanyjy üýtgedildi")
        assertEquals("Admin456!", user("admin@school.test").password)
    }

    @Test
    fun ownAccountSavesOnlyWithTheRightCurrentPassword() {
        open(L.users, "reception@school.test")
        userAction("admin@school.test", "Üýtget")
        compose.waitForText("Häzirki parol")
        field("Täze parol (New").performTextInput("Admin456!")
        field("Täze paroly tassyklaň").performTextInput("Admin456!")
        compose.onNode(hasText("Ýatda sakla")).performScrollTo().performClick()
        // Saving without the current password shows this prompt and leaves the form open.
        compose.waitForText("Häzirki parolyňyzy giriziň")
        gone("Hökmany meýdançalary dogry dolduryň") // the message's bar would take the next tap
        field("Häzirki parol").performTextInput("Wrong123!")
        compose.onNode(hasText("Ýatda sakla")).performScrollTo().performClick()
        // A wrong current password is refused and the stored password stays the original one.
        compose.waitForText("Current password is incorrect")
        assertEquals("Admin123!", user("admin@school.test").password)
    }

    @Test
    fun aRoleNameAlreadyTakenIsRefusedAndTheSheetStaysOpen() {
        open(L.roles, "Reception")
        compose.onAllNodesWithContentDescription("Täze hukuk goşmak").onFirst().performClick()
        field("Hukugyň ady").performTextInput("teacher")
        compose.click(L.save)
        compose.waitForText("A role with this name already exists")
        compose.waitForText("Hukugyň ady")
        // "teacher" clashes with the existing Teacher role, so names are compared without regard
        // to case, and the role count stays at 5.
        assertEquals(5, standIn.server.data.rolePermissions.size)
    }

    @Test
    fun u11EditsARolesPermissions() {
        open(L.roles, "Reception")
        compose.click("Teacher")
        // Teacher starts with 2 of 13 permissions; ticking DcoinView makes it 3.
        compose.waitForText("2 / 13 saýlandy")
        compose.onNode(hasText("DcoinView")).performScrollTo().performClick()
        compose.waitForText("3 / 13 saýlandy")
        compose.click(L.save)
        compose.waitUntil(10_000) { standIn.server.data.rolePermissions["Teacher"]!!.contains("DcoinView") }
        // The saved set must be exactly the two earlier permissions plus DcoinView.
        assertEquals(setOf("StudentsView", "AcademicReports", "DcoinView"), standIn.server.data.rolePermissions["Teacher"]!!.toSet())
    }
}
