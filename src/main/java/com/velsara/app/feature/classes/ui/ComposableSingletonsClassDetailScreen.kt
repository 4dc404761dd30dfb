/*
 * Collects the class detail screen's icons and labels as singleton lambda fields. The plain () ->
 * Unit ones suit icon or text slots, while noStudentsText takes a LazyItemScope receiver so it can
 * serve as a lazy list item.
 */
package com.velsara.app.feature.classes.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assignment
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzTeal

/** Stable synthetic-lambda cache for [ClassDetailScreen]. */
internal object `ComposableSingletons$ClassDetailScreenKt` {
    internal val attendancesIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.EventAvailable,
            contentDescription = "Gatnaşyklar",
            tint = DzTeal,
        )
    }

    /**
     * The tint is a literal ARGB value rather than a theme color, unlike attendancesIcon.
     */
    internal val examsIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Assignment,
            contentDescription = "Synaglar",
            tint = Color(0xFF67C23A),
        )
    }

    /**
     * A null content description marks the icon as decorative, so accessibility services skip it.
     */
    internal val addStudentIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.PersonAdd,
            contentDescription = null,
        )
    }

    internal val newStudentText: @Composable () -> Unit = {
        Text("Täze talyp")
    }

    /**
     * fillMaxWidth comes before padding, so the 16dp inset sits inside the full item width instead
     * of adding to it.
     */
    internal val noStudentsText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Synpda talyp ýok",
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            color = DzMuted,
        )
    }
}
