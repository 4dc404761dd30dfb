package com.velsara.app.core.util

import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.minus
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

/**
 * Calendar-date helpers for ISO YYYY-MM-DD values and the DD.MM.YYYY display form.
 * Parsing checks separator positions so ISO strings cannot be misread as dotted dates.
 */
object DzDates {

    /**
     * Uses the device zone, so near midnight this can differ from the UTC date.
     */
    fun today(): LocalDate =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date

    fun todayIso(): String = today().toString()

    fun todayDmy(): String = formatDmy(today())

    fun yesterday(): LocalDate = today().minus(DatePeriod(days = 1))

    fun firstOfMonth(): LocalDate {
        val t = today()
        return LocalDate(t.year, t.monthNumber, 1)
    }

    fun plusDays(d: LocalDate, days: Int): LocalDate = d.plus(DatePeriod(days = days))

    /** Parse ISO "YYYY-MM-DD" or "DD.MM.YYYY"; null if neither shape matches. */
    fun parse(value: String?): LocalDate? {
        if (value.isNullOrBlank()) return null
        val s = value.trim()
        return try {
            // The ISO shape is checked first by its dash positions. Only the first ten characters
            // are parsed, so any trailing time part is ignored.
            if (s.length >= 10 && s[4] == '-' && s[7] == '-') {
                LocalDate.parse(s.substring(0, 10))
            } else if (s.length >= 10 && s[2] == '.' && s[5] == '.') {
                // Dotted form: day is characters 0–1, month 3–4 and year 6–9. An out-of-range day
                // or month throws, and the catch turns that into null.
                LocalDate(s.substring(6, 10).toInt(), s.substring(3, 5).toInt(), s.substring(0, 2).toInt())
            } else {
                null
            }
        } catch (_: Exception) {
            null
        }
    }

    fun formatDmy(d: LocalDate): String =
        "${d.dayOfMonth.toString().padStart(2, '0')}.${d.monthNumber.toString().padStart(2, '0')}.${d.year}"

    /** "—" for blank, DD.MM.YYYY for a parseable date, passthrough for anything else. */
    fun toDmy(value: String?): String {
        if (value.isNullOrBlank()) return "—"
        val d = parse(value)
        return if (d != null) formatDmy(d) else value
    }

    /** ISO date from any supported format; null when not parseable. */
    fun toIso(value: String?): String? = parse(value)?.toString()

    /** DD.MM.YYYY plus HH:mm when the value carries a time component. */
    fun toDmyTime(value: String?): String {
        if (value.isNullOrBlank()) return "—"
        val d = parse(value) ?: return value
        // The time starts after the first 'T', otherwise after the first space. A separator at
        // index 0 is ignored.
        val tIdx = value.indexOf('T').takeIf { it > 0 } ?: value.indexOf(' ').takeIf { it > 0 }
        val hm = if (tIdx != null && value.length >= tIdx + 6) value.substring(tIdx + 1, tIdx + 6) else ""
        // Midnight counts as no time, so a midnight timestamp shows the same as a date-only value.
        return if (hm.isBlank() || hm == "00:00") formatDmy(d) else "${formatDmy(d)} $hm"
    }

    /** UTC-midnight epoch millis for a calendar date. */
    fun toUtcMillis(d: LocalDate): Long = d.atStartOfDayIn(TimeZone.UTC).toEpochMilliseconds()

    /**
     * Uses UTC like toUtcMillis, so a round trip returns the same date on any device zone.
     */
    fun fromUtcMillis(ms: Long): LocalDate =
        Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.UTC).date
}
