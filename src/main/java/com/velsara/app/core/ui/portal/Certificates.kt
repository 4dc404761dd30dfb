/*
 * Lists course certificates as a card of tappable rows, each drawn by the shared homework file
 * row. The caller owns the opening set of certificate ids, and each row's loading flag is read
 * from it.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L

/**
 * Card showing course certificates. Tapping a row calls [onOpen] with that
 * certificate.
 *
 * Renders nothing when there are no certificates.
 */
@Composable
fun CertificatesCard(
    items: List<CertificateDto>,
    opening: Set<Int>,
    onOpen: (CertificateDto) -> Unit,
) {
    // An empty list returns before any card, header or hint is emitted, so callers can pass the
    // list unchecked.
    if (items.isEmpty()) return
    PpCard(gap = 8.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(Icons.Outlined.WorkspacePremium, null, tint = Pp.teal, modifier = Modifier.size(22.dp))
            Text(L.certificatesTitle, color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }
        Text(L.certificatesHint, color = Pp.muted, fontSize = 12.sp)
        for (item in items) {
            // Loading is matched by id, so with opening = {7} only items whose id is 7 get loading
            // = true, and duplicate ids share that state. Taps pass the whole item to onOpen.
            HomeworkFileRow(
                label = item.label,
                size = item.size,
                onClick = { onOpen(item) },
                loading = opening.contains(item.id),
            )
        }
    }
}
