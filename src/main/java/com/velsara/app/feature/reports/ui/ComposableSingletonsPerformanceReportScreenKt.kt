/*
 * Holds four prebuilt composable item lambdas for the performance report's lazy list: a warning
 * alert, a heading block and two small explanatory notes. Each lambda takes no data and renders
 * only fixed strings with theme colours, so any screen can insert it directly as list item
 * content. The pass marks of 60 and 70 are written out as literal text in several of these
 * strings, so a change to the marks means editing each string by hand.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.sp
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.theme.dzMuted

/**
 * Singleton lambda wrappers for [PerformanceReportScreen]. These cache
 * stable lambdas that Compose uses when the call-site lambda itself needs
 * to be memoised.
 */
object ComposableSingletonsPerformanceReportScreenKt {
    /** Cached lambda used at call-site line 144. */
    internal val nextStageMissingAlert: @Composable (LazyItemScope.() -> Unit) =
        { DzAlert(
            text = "Indiki tapgyr entek döredilmedik: dowam eden / taşlan sanlary hasaplanmaýar.",
            type = AlertType.WARNING,
        ) }

    /** Cached lambda used at call-site line 157. */
    internal val gradeRangesHeading: @Composable (LazyItemScope.() -> Unit) =
        { Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The title comes first in the Column, and the top and start alignment stack the muted
            // explanation directly beneath it.
            SectionTitle(
                text = "Synag baha aralyklary boýunça bölünişik",
            )
            // The muted colour and 11sp size match the other notes in this object, so this text
            // reads as secondary to the title. Its 60 and 70 figures also appear in
            // continuationNote, and retakeNote's ranges of 55–59 and 65–69 sit just below them.
            Text(
                text = "Okuwçy sany. Geçiş baly: ähli dersler 60, \"Beginner\" / Beginner / \"Elementary\" / Elementary 70. Basyp sanawy açyň.",
                color = dzMuted,
                fontSize = 11.sp,
            )
        } }

    /** Cached lambda used at call-site line 184. */
    internal val continuationNote: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "\"Dowam eden\" — synagdan geçen (60 / 70) we indiki tapgyrda okan dersini\u0148 dowamyna ýazylan okuwçylar.\n" +
                "\"Dowam etmedik\" — synagdan geçen ýa-da geçmedik, indiki tapgyrda okuwyny dowam etmedik ähli okuwçylar (okuwy taşlanlar bilen bilelikde).\n" +
                "\"Okuwçy\" — mugallymy\u0148 toparlaryna ýazylan ähli okuwçylar, şol sanda okuwy\u0148 ortasynda taşlap gidenler (\"Okuwy taşlan\").",
            color = dzMuted,
            fontSize = 11.sp,
        ) }

    /** Cached lambda used at call-site line 280. */
    internal val retakeNote: @Composable (LazyItemScope.() -> Unit) =
        { Text(
            text = "Ortaça bahasy 55–59 (beýleki dersler) ýa-da 65–69 (\"Beginner\" / Elementary) bolanlar gaýtadan synag tabşyryp biler. Netijäni synag sahypasynda \"Gaýtadan düzediş\" bellik bilen giriziň.",
            color = dzMuted,
            fontSize = 11.sp,
        ) }
}
