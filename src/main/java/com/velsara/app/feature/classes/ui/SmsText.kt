package com.velsara.app.feature.classes.ui

import com.velsara.app.feature.classes.data.ClassStudentItem

/**
 * SMS üçin tekst taýýarlamak: türkmen harplaryny (ä, ç, ž, ň, ö, ş, ü, ý)
 * ýakyn ASCII harplara çalşyrýar, segment sanyny we mobil raqamlary kesgitleýär.
 */
object SmsText {

    private val REPLACEMENTS: Map<Char, Char> = mapOf(
        'ä' to 'a', 'Ä' to 'A',
        'ç' to 'c', 'Ç' to 'C',
        'ž' to 'z', 'Ž' to 'Z',
        'ň' to 'n', 'Ň' to 'N',
        'ö' to 'o', 'Ö' to 'O',
        'ş' to 's', 'Ş' to 'S',
        'ü' to 'u', 'Ü' to 'U',
        'ý' to 'y', 'Ý' to 'Y',
    )

    fun transliterate(s: String): String = s
        .map { REPLACEMENTS[it] ?: it }
        .joinToString("")

    /** True bolsa — tekstde ASCII däl (0x7F-den uly) simwol bar. */
    fun hasUnicode(s: String): Boolean = s.any { it.code > 0x7F }

    /** SMS segment sanyny hasap etmek: latin 160, unicode 70 simwol bir segmentde. */
    fun segments(s: String): Int {
        // Empty text still counts as one segment.
        if (s.isEmpty()) return 1
        // A single non-ASCII char drops the whole text to 70 per segment, so transliterate before
        // counting.
        val maxPerSeg = if (hasUnicode(s)) 70 else 160
        // Ceiling division, e.g. 161 ASCII chars gives (161+159)/160 = 2 segments, and 71 chars
        // with any non-ASCII char gives 2.
        return (s.length + maxPerSeg - 1) / maxPerSeg
    }

    /** Telefon raqamy mobile-e meňzeýärmi? 12 ýa-da 21 bilen başlaýan
     *  uzyn raqamlar mobil hasaplanmaýar. */
    fun isMobileNumber(phone: String?): Boolean {
        if (phone.isNullOrBlank()) return false
        // Separators and "+" are dropped, so "+993 65 123456" counts as 11 digits.
        val digits = phone.filter { it.isDigit() }
        // Mobil: 9936X../9937X.. (11 san), 86.. (9), 6.. ýa-da 7.. (8)
        return when {
            digits.length == 11 && digits.startsWith("993") && (digits[3] == '6' || digits[3] == '7') -> true
            digits.length == 9 && digits.startsWith("86") -> true
            digits.length == 8 && (digits.startsWith("6") || digits.startsWith("7")) -> true
            // Order matters: 12/21 prefixes must be rejected before the general 9+ digit rule
            // below accepts everything else.
            digits.length >= 9 && (digits.startsWith("12") || digits.startsWith("21")) -> false
            digits.length >= 9 -> true  // başga uzyn raqam — SMS alsa bolar
            else -> false
        }
    }

    /** Okuwçynyň ene-atasy üçin iň amatly raqam: parentPhone ýa phone2, bolmasa mobilePhone.
     *  Hiç biri ýaramasa — boş string. */
    fun parentMobile(s: ClassStudentItem): String {
        // A blank parentPhone falls back to phone2, and a blank phone2 trims to "".
        val raw = (s.parentPhone?.takeIf { it.isNotBlank() } ?: s.phone2 ?: "").trim()
        return if (isMobileNumber(raw)) raw
        else {
            // fallback: haýsydyr biri mobile bolsa-da alalyň
            val alt = (s.mobilePhone ?: "").trim()
            when {
                isMobileNumber(alt) -> alt
                // homePhone is compared as stored, untrimmed.
                raw.isNotEmpty() && raw != s.homePhone -> raw  // takykjasy iň bolmanda öý telefony däl
                alt.isNotEmpty() && alt != s.homePhone -> alt
                else -> ""
            }
        }
    }

    /** Okuwçynyň özüniň raqamy — mobile-e meňzeýän ýa-da öý telefonyndan tapawutly boş däl raqam. */
    fun studentMobile(s: ClassStudentItem): String {
        val raw = (s.mobilePhone ?: "").trim()
        return when {
            isMobileNumber(raw) -> raw
            raw.isNotEmpty() && raw != s.homePhone -> raw
            else -> ""
        }
    }

    /** Okuwçynyň we ene-atasynyň raqamlaryny gaýtalanmazdan gaýtarýar;
     *  öý telefony we gysga (6-dan az) mobil däl raqamlar goşulmaýar. */
    fun bothMobiles(s: ClassStudentItem): List<String> {
        val out = mutableListOf<String>()
        val sMob = (s.mobilePhone ?: "").trim()
        val pMob = (s.parentPhone?.takeIf { it.isNotBlank() } ?: s.phone2 ?: "").trim()
        val ev = (s.homePhone ?: "").trim()
        if (sMob.isNotEmpty() && sMob != ev && (isMobileNumber(sMob) || sMob.length >= 6))
            out.add(sMob)
        // The duplicate check compares strings exactly, so the same number written differently is
        // kept twice.
        if (pMob.isNotEmpty() && pMob != ev && pMob !in out && (isMobileNumber(pMob) || pMob.length >= 6))
            out.add(pMob)
        return out
    }
}
