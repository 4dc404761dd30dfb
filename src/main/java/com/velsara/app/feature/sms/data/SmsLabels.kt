/*
 * Maps SMS category keys and numeric status codes to display labels, with fallbacks when a key or
 * code is not listed.
 */
package com.velsara.app.feature.sms.data

import com.velsara.app.core.i18n.L

object SmsLabels {

    /**
     * The getter builds a new list on each read, so the Account label is taken from L every time.
     */
    val filterCategories: List<Pair<String, String>> get() = listOf(
        "Absence" to "Gatnaşyk",
        "Unpaid" to "Töleg",
        "Exam" to "Synag",
        "Announcement" to "Bildiriş",
        "Direct" to "Ýekeleýin",
        "Account" to L.smsCategoryAccount
    )

    val sendCategories: List<Pair<String, String>> get() = listOf(
        "Direct" to "Ýekeleýin duýduryş",
        "Absence" to "Gatnaşyk duýduryşy",
        "Unpaid" to "Töleg ýatlatmasy",
        "Exam" to "Synag netijesi",
        "Announcement" to "Umumy bildiriş",
        "Account" to L.smsCategoryAccount
    )

    /**
     * Looks up only filterCategories: "Exam" gives its label, an unlisted "Foo" comes back
     * unchanged, and null gives a dash.
     */
    fun category(c: String?): String =
        filterCategories.firstOrNull { it.first == c }?.second ?: (c ?: "—")

    val statuses: List<Pair<Int, String>> = listOf(
        0 to "Nobatda", 1 to "Ugradylýar", 2 to "Ugradyldy",
        3 to "Ýalňyşlyk", 4 to "Ýatyryldy",
        5 to "Programma garaşylýar", 6 to "Programmada görkezildi"
    )

    /**
     * An unlisted code falls back to the number as text, so 9 becomes "9".
     */
    fun status(s: Int): String = statuses.firstOrNull { it.first == s }?.second ?: s.toString()
}
