/*
 * Holds composable pieces of the teacher study screen. A header panel built from TeacherHomeDto
 * shows the teacher's badge and, when one exists, the next lesson. Further list items cover the
 * empty-groups note, the groups heading and a homework delete icon. Each piece is a fixed lambda
 * in the object, so the screen reuses the same instance across recompositions.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.PortalIdPanel
import com.velsara.app.core.ui.portal.Pp
import com.velsara.app.core.ui.portal.PpNote
import com.velsara.app.feature.teacher.data.TeacherHomeDto

internal object ComposableSingletonsTeacherStudyScreen {
    /**
     * The badge shows the teacher code in upper case, for example "ab12" becomes "AB12", and the
     * name is passed as the panel's second argument.
     */
    internal val nextLessonPanel: @Composable ((TeacherHomeDto) -> Unit) = { home ->
        PortalIdPanel(
            L.teacherIdBadge(home.teacher.code.uppercase()),
            home.teacher.name,
        ) {
            val nl = home.nextLesson
            // With no next lesson the content slot stays empty, so only the panel header is drawn.
            if (nl != null) {
                // The white background at 16% alpha is translucent, so the panel's own colour
                // shows through behind the lesson row.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(14.dp))
                        .background(Color.White.copy(alpha = 0.16f))
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Schedule,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = Color.White,
                    )
                    Column {
                        Text(
                            text = L.nextLesson,
                            color = Color(0xFFE6FFF6),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                        )
                        // The lesson line comes entirely from nl.text(); this lambda adds no
                        // formatting of its own.
                        Text(
                            text = nl.text(),
                            color = Color.White,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                }
            }
        }
    }

    internal val noGroupsItem: @Composable (LazyItemScope.() -> Unit) = {
        PpNote(L.noGroupsYet)
    }

    /**
     * The start padding is on the Text itself, so the heading is indented 4 dp from the list edge.
     */
    internal val myGroupsTitleItem: @Composable (LazyItemScope.() -> Unit) = {
        Text(
            text = L.myGroups,
            modifier = Modifier.padding(start = 4.dp),
            color = Pp.text,
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }

    /**
     * Unlike the decorative icons in this file, this one carries a contentDescription, so
     * accessibility services announce it using the hwDelete text.
     */
    internal val hwDeleteIcon: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Outlined.DeleteOutline,
            contentDescription = L.hwDelete,
            modifier = Modifier.size(20.dp),
            tint = Pp.muted,
        )
    }
}
