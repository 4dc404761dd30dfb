/*
 * The Dcoin ranking of one student: the season, then the group board (when there is one) and the
 * centre board, each with the student's place, what is missing to the next place, and the ranked
 * rows with the student's own row highlighted.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.util.DzNum

/**
 * Ranking of [summary] (or [data]) for [childName] (or [studentName]). [showMonth] adds the season
 * line; [expo] lists every row instead of the first ten.
 */
@Composable
fun DcoinRankingPanel(
    summary: DcoinRankingDto? = null,
    showMonth: Boolean = false,
    childName: String? = null,
    data: DcoinRankingDto? = null,
    expo: Boolean = false,
    studentName: String? = null,
) {
    val ranking = summary ?: data ?: return
    val name = (childName ?: studentName).known()
    PpCard {
        Text(listOfNotNull(L.dcoinRanking, name).joinToString(" · "), color = Pp.text, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        if (showMonth) ranking.season.known()?.let { Text(it, color = Pp.muted, fontSize = 13.sp) }
        ranking.group?.let { RankingBoard(it.group.known() ?: L.rankingGroup, it, expo) }
        RankingBoard(L.rankingCentre, ranking.centre, expo)
    }
}

@Composable
private fun RankingBoard(title: String, board: DcoinRankingBoardDto, expo: Boolean) {
    Text(title, color = Pp.teal, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    if (board.myPlace > 0) Text(L.rankingPlace(board.myPlace, board.total), color = Pp.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    board.toNextPlace?.takeIf { it > 0 }?.let { Text(L.rankingToNext(DzNum.fmt(it)), color = Pp.amber, fontSize = 13.sp) }
    for (e in if (expo) board.entries else board.entries.take(10)) {
        Row(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
                .background(if (e.isMe) Pp.mintSoft else Pp.bg).padding(horizontal = 10.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("${e.place}.", Modifier.width(28.dp), color = Pp.muted, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            PortalAvatar(e.name, e.avatarUrl, 28.dp, fill = portalColor(e.studentId))
            Text(e.name, Modifier.weight(1f), color = Pp.text, fontSize = 14.sp, fontWeight = if (e.isMe) FontWeight.ExtraBold else FontWeight.Normal, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text("${DzNum.fmt(e.earned)} DC", color = Pp.teal, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        }
    }
}
