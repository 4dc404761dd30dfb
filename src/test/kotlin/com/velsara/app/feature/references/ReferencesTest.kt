/*
 * Exercises the reference screens as the seed's admin. open logs in, goes through L.more to one
 * entry and waits for a known item, and each test then edits through card menus, the add button or
 * labelled fields. Results are checked in the server's references through until, which polls for
 * up to 10 seconds. Card menus are chosen by position among the nodes described as Menýu, so the
 * tests rely on the order of the seeded cards.
 */
package com.velsara.app.feature.references

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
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
import org.robolectric.annotation.Config

/** Jobs R1-R8 from MainActivity, logged in as the seed's admin (ReferenceView). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ReferencesTest {
    private val standIn = StandInRule()
    private val compose = appRule()

    @get:Rule
    val rules = appRules(standIn, compose)

    /**
     * Read through a getter, so each check sees the server's current references.
     */
    private val refs get() = standIn.server.data.references

    private fun open(entry: String, shown: String) {
        compose.logIn("admin@school.test", "Admin123!")
        compose.click(L.more)
        compose.click(entry)
        compose.waitForText(shown)
    }

    /**
     * The editable node whose text contains label; actions on it fail if no node or several nodes
     * match.
     */
    private fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /** Picks [action] from the menu of the [index]th card. */
    private fun cardAction(index: Int, action: String) {
        // index counts from zero over all Menýu buttons in tree order, so index 1 is the second
        // card's menu.
        compose.onAllNodesWithContentDescription("Menýu")[index].performClick()
        compose.click(action)
    }

    /**
     * The first node described by L.add opens an empty form.
     */
    private fun create() = compose.onAllNodesWithContentDescription(L.add).onFirst().performClick()

    private fun until(check: () -> Boolean) = compose.waitUntil(10_000, check)

    @Test
    fun r1MakesAnotherStageTheCurrentOne() {
        open(L.stages, "2026 Ýaz")
        // The second card's edit opens the form of stage 2.
        cardAction(1, L.edit)
        compose.waitForText("Häzirki tapgyr")
        // The form's one toggleable node is the current-stage switch.
        compose.onNode(isToggleable()).performClick()
        compose.click(L.save)
        // The server saves the stage, then clears the others: wait for both.
        until { refs.stages.all.filter { it.isCurrent }.map { it.id } == listOf(2) }
    }

    @Test
    fun r2EnablesAShift() {
        open(L.shifts, "Agşam")
        // The third card's enable action; shift 3 must lose its disabled flag.
        cardAction(2, "Işjeňleşdir")
        until { !refs.shifts.find(3)!!.disabled }
    }

    @Test
    fun r3CreatesABranch() {
        open(L.branches, "Merkezi şahamça")
        create()
        field("Kody").performTextInput("DSH")
        field("Ady").performTextInput("Daşoguz şahamçasy")
        compose.click(L.save)
        until { refs.branches.all.any { it.code == "DSH" && it.name == "Daşoguz şahamçasy" } }
        // The new card shows its code line once the list has reloaded.
        compose.waitForText("Kody: DSH")
    }

    @Test
    fun r4CreatesARoomInABranch() {
        open(L.rooms, "A-101")
        create()
        field("Kody").performTextInput("B-12")
        // Opens the branch picker and chooses a branch, which the server must store as branchId 2.
        compose.click("Şahamça")
        compose.click("Günorta şahamça")
        compose.click(L.save)
        until { refs.rooms.all.any { it.code == "B-12" && it.branchId == 2 } }
    }

    @Test
    fun r5CreatesASubCategory() {
        open(L.categories, "Takyk ylymlar")
        create()
        field("Ady").performTextInput("Fizika")
        // Picks the parent category, so Fizika must be stored under category 2.
        compose.click("Esasy kategoriýa")
        compose.click("Takyk ylymlar")
        compose.click(L.save)
        until { refs.categories.all.any { it.name == "Fizika" && it.parentCategory == 2 } }
        // A tree: each sub-category under its own top category, not in the server's order.
        val shown = { text: String -> compose.onAllNodes(hasText(text) and !hasSetTextAction()) }
        // Waits until Fizika is drawn outside the form's text fields.
        until { shown("Fizika").fetchSemanticsNodes().isNotEmpty() }
        // The top edge in root coordinates; a smaller value is higher on screen.
        val top = { text: String -> shown(text)[0].fetchSemanticsNode().boundsInRoot.top }
        // Rus dili must sit above Takyk ylymlar, which must sit above its new child Fizika.
        assertTrue(top("Rus dili") < top("Takyk ylymlar") && top("Takyk ylymlar") < top("Fizika"))
    }

    @Test
    fun deletingAReferenceAsksFirstAndReloadsTheList() {
        open(L.relatives, "Mamasy")
        // The fourth card's delete, which must ask before acting.
        cardAction(3, L.delete)
        compose.waitForText("\"Mamasy\" pozmak isleýärsiňizmi?")
        compose.click(L.ok)
        until { refs.relatives.all.none { it.name == "Mamasy" } }
        // Both the server record and the card are gone, while another relative kind still shows,
        // so the list reloaded rather than emptied.
        until { compose.onAllNodes(hasText("Mamasy")).fetchSemanticsNodes().isEmpty() }
        compose.waitForText("Agasy")
    }

    @Test
    fun r6EnablesASubject() {
        open(L.subjects, "Matematika 1")
        // The sixth card's menu enables subject 6.
        cardAction(5, "Işjeňleşdir")
        until { !refs.subjects.find(6)!!.disabled }
    }

    @Test
    fun r7AutofillsTheSubjectLadder() {
        open(L.subjects, "Rus dili 2")
        // The first autofill button fills the next-subject links, and the screen reports two
        // filled.
        compose.onAllNodesWithContentDescription("Indiki dersleri doldur").onFirst().performClick()
        compose.waitForText("2 sany")
        // Subject 2 now leads to subject 3, and subject 4 to subject 5.
        assertEquals(listOf(3), refs.subjects.find(2)!!.nextSubjectIds)
        assertEquals(listOf(5), refs.subjects.find(4)!!.nextSubjectIds)
    }

    @Test
    fun r8CreatesARelativeKind() {
        open(L.relatives, "Mamasy")
        create()
        field("Ady").performTextInput("Daýysy")
        compose.click(L.save)
        // The new relative kind is stored first and then shown in the list.
        until { refs.relatives.all.any { it.name == "Daýysy" } }
        compose.waitForText("Daýysy")
    }
}
