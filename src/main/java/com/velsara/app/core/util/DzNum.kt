package com.velsara.app.core.util

object DzNum {
    /** Short display for quantities — integers without a fractional part, otherwise trimmed decimals. */
    fun fmt(v: Double?): String {
        val n = v ?: 0.0
        // Rounds to two decimals first, so 2.004 shows "2".
        val r = kotlin.math.round(n * 100.0) / 100.0
        if (r == r.toLong().toDouble()) return r.toLong().toString()
        val s = r.toString()
        // Scientific notation falls back to the whole number.
        return if (s.contains('E')) r.toLong().toString() else s
    }

    /** Fixed 2-decimal money formatting — no locale dependency. */
    fun money(v: Double?): String {
        val x = v ?: 0.0
        // Rounding the absolute value keeps the sign separate. -0.5 gives 50 cents and "-0.50",
        // while -0.004 gives 0 cents and "0.00" without a minus.
        val cents = kotlin.math.round(kotlin.math.abs(x) * 100.0).toLong()
        val sign = if (x < 0 && cents != 0L) "-" else ""
        val whole = cents / 100
        val frac = (cents % 100).toString().padStart(2, '0')
        return "$sign$whole.$frac"
    }

    /** Parse a numeric field, accepting a decimal comma; null for blank/invalid. */
    fun parse(s: String): Double? = s.trim().replace(',', '.').toDoubleOrNull()
}
