/*
 * Plain JVM tests of helpers behind the class screens, with no Android runner. They cover how
 * displayedPrecedingClasses filters candidate earlier classes and builds the hint shown with them,
 * and how SmsText counts segments, transliterates and picks mobile numbers. They also check how
 * ClassStudentItem renders exam cells. option builds each PrecedingClassOption with the same text
 * in both name fields and with its id passed again in the seventh position.
 */
package com.velsara.app.feature.classes

import com.velsara.app.feature.classes.data.ClassStudentItem
import com.velsara.app.feature.classes.data.ExamRetakeInfo
import com.velsara.app.feature.classes.data.PrecedingClassOption
import com.velsara.app.feature.classes.ui.SmsText
import com.velsara.app.feature.classes.ui.displayedPrecedingClasses
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the class form, the class SMS and the student rows rest on. */
class ClassesRulesTest {
    private fun option(id: Int, stageId: Int, start: String, subject: String, name: String) =
        PrecedingClassOption(id, name, name, stageId, "Stage $stageId", start, id, subject)

    private val earlier = option(1, 1, "2025-09-01", "PH-1", "PH-1 morning")
    private val other = option(2, 1, "2025-09-01", "Maths 3", "Maths 3")
    /**
     * earlier is PH-1 in stage 1, other is a different subject in stage 1, and sameStage is PH-1
     * in stage 2, the stage of the class being edited.
     */
    private val sameStage = option(3, 2, "2026-01-10", "PH-1", "PH-1 evening")

    @Test
    fun precedingClassesAreEarlierStagesOfThePreviousLevel() {
        val all = listOf(earlier, other, sameStage)
        // After the list, the arguments are: no current class, no chosen ids, stage 2 starting
        // 2026-01-10, subject PH-2, name PH-2 A, 7, and the filter on. Only PH-1 from an earlier
        // stage remains.
        val (shown, hint) = displayedPrecedingClasses(all, null, emptyList(), 2, "2026-01-10", "PH-2", "PH-2 A", 7, true)
        assertEquals(listOf(earlier), shown)
        assertEquals("PH-2 üçin: öňki tapgyrlaryň PH-1 synplary süzüldi", hint)
        // A class already chosen stays, whatever its stage; without the filter every earlier class shows.
        assertEquals(listOf(earlier, sameStage), displayedPrecedingClasses(all, null, listOf(3), 2, "2026-01-10", "PH-2", "", 7, true).first)
        // With the filter off, both stage-1 classes show, while sameStage in stage 2 is still left
        // out.
        assertEquals(listOf(earlier, other), displayedPrecedingClasses(all, null, emptyList(), 2, "2026-01-10", "PH-2", "", 7, false).first)
        // No class of the previous level: all earlier classes, and the hint says so.
        val (none, why) = displayedPrecedingClasses(listOf(other), null, emptyList(), 2, "2026-01-10", "PH-2", "", 7, true)
        assertEquals(listOf(other), none)
        assertTrue(why, why.endsWith("(öňki synp tapylmady, ähli öňki synplar görkezilýär)"))
        // An Upper-Intermediate B class looks for Upper-Intermediate A, not Intermediate A.
        val upper = displayedPrecedingClasses(all, null, emptyList(), 2, "2026-01-10", "Upp-Inter-B", "", 7, true).second
        assertTrue(upper, upper.startsWith("Upper-Intermediate B üçin"))
    }

    @Test
    fun smsSegmentsAndMobileNumbers() {
        // An empty message still counts as one segment.
        assertEquals(1, SmsText.segments(""))
        // 161 plain characters go past a single 160-character segment, so they need two.
        assertEquals(2, SmsText.segments("a".repeat(161)))
        // One ý moves the text to the 70-character Unicode limit, so 71 characters need two
        // segments; after transliteration the same text fits in one.
        assertEquals(2, SmsText.segments("ý" + "a".repeat(70)))
        assertEquals(1, SmsText.segments(SmsText.transliterate("ý" + "a".repeat(70))))
        assertTrue(SmsText.isMobileNumber("+993 65 123456"))
        assertTrue(SmsText.isMobileNumber("65123456"))
        // Eleven digits with no country code, and the six-digit 412345, are both refused as mobile
        // numbers.
        assertFalse(SmsText.isMobileNumber("12345678901"))
        assertFalse(SmsText.isMobileNumber("412345"))
        val s = ClassStudentItem(mobilePhone = "+99365200001", parentPhone = "12 34 56", homePhone = "12 34 56")
        // The parent and home numbers are not mobiles, so parentMobile yields the student's
        // mobile, and bothMobiles holds that number once.
        assertEquals("+99365200001", SmsText.parentMobile(s))
        assertEquals(listOf("+99365200001"), SmsText.bothMobiles(s))
    }

    @Test
    fun examColumnsShowGradesAndRetakes() {
        val s = ClassStudentItem(exams = listOf(85, null), examRetakes = listOf(null, ExamRetakeInfo(true, 48)))
        assertEquals("85", s.exam(0))
        // A null grade and an index past the end of the list both show a dash.
        assertEquals("—", s.exam(1))
        assertEquals("—", s.exam(2))
        assertFalse(s.isRetake(0))
        assertTrue(s.isRetake(1))
        // The retaken exam keeps the earlier grade, 48.
        assertEquals(48, s.originalGrade(1))
    }
}
