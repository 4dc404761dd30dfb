/*
 * Holds the composable lambdas that reference-list screens use for their add icon, an empty body
 * and one card per reference type. Each card receives a record and emits its fields into the
 * caller's ColumnScope as a title, badges or chips, and small text lines. Each lambda sits in a
 * private var and is handed out through a getter, so every caller of a getter gets the same
 * lambda. Nullable text fields are shown as a dash rather than left blank.
 */
package com.velsara.app.feature.references.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.BadgeColor
import com.velsara.app.core.ui.components.DzBadge
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal
import com.velsara.app.core.util.DzDates
import com.velsara.app.feature.references.data.BranchRef
import com.velsara.app.feature.references.data.CategoryRef
import com.velsara.app.feature.references.data.RelativeRef
import com.velsara.app.feature.references.data.RoomRef
import com.velsara.app.feature.references.data.ShiftRef
import com.velsara.app.feature.references.data.StageRef

/** Composable lambdas shared by the reference list screens. */
object ComposableSingletonsReferenceListScreenKt {
  /**
   * The add icon uses L.add as its content description for accessibility.
   */
  private var addIcon: @Composable () -> Unit =
      {
        Icon(
            Icons.Default.Add,
            L.add)
      }

  /**
   * Intentionally emits nothing, for callers whose column slot must be filled but has no content.
   */
  private var emptyBody: @Composable ColumnScope.() -> Unit =
      {
      }

  /**
   * The title row shows the stage name, then an extra badge only when isCurrent is true, then a
   * badge that depends on kind.
   */
  private var stageCard: @Composable ColumnScope.(StageRef) -> Unit =
      { s ->
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier) {
          TitleText(s.name)
          if (s.isCurrent) {
            // Padding on an empty Spacer gives a fixed gap between the title and the badge.
            Spacer(Modifier.padding(4.dp))
            DzBadge("Häzirki", BadgeColor.SUCCESS)
          }
          Spacer(Modifier.padding(4.dp))
          // Only kind values 1 and 2 have their own label, and every other value (0, 3, negatives)
          // falls back to the last label. The color block below must stay paired with this
          // mapping: kind 1 gives WARNING, kind 2 gives NEUTRAL, and kind 5 gives the default
          // label in SUCCESS.
          val kindLabel = when (s.kind) {
            1 -> "Lager"
            2 -> "Gara\u015fyl\u00FDan"
            else -> "Esasy"
          }
          val kindColor = when (s.kind) {
            1 -> BadgeColor.WARNING
            2 -> BadgeColor.NEUTRAL
            else -> BadgeColor.SUCCESS
          }
          DzBadge(kindLabel, kindColor)
        }
        Small(s.description)
        Text(
            "Ba\u015Flan\u00FDan: " + DzDates.toDmy(s.startDate) + " \u00B7 Gutar\u00FDan: " + DzDates.toDmy(s.endDate),
            modifier = Modifier,
            color = dzNavy,
            fontSize = 12.sp)
      }

  private var relativeCard: @Composable ColumnScope.(RelativeRef) -> Unit =
      { s ->
        TitleText(s.name)
        Small("ID: " + s.id)
      }

  /**
   * A parentCategory above 0 counts as having a parent and shows the parent's name, or a dash if
   * that name is null. Zero or a negative value shows the teal root chip.
   */
  private var categoryCard: @Composable ColumnScope.(CategoryRef) -> Unit =
      { s ->
        TitleText(s.name)
        if (s.parentCategory > 0) DzChip(s.parentCategoryName ?: "—") else DzChip("Esasy kategoriýa", dzTeal)
        Small(s.description)
      }

  /**
   * A null code is shown as a dash; for example, a null code with roomTotal 5 reads "Kody: — · 5
   * otag".
   */
  private var branchCard: @Composable ColumnScope.(BranchRef) -> Unit =
      { s ->
        TitleText(s.name)
        Text(
            "Kody: " + (s.code ?: "—") + " · " + s.roomTotal + " otag",
            modifier = Modifier,
            color = dzNavy,
            fontSize = 12.sp)
      }

  /**
   * The room is titled by its code, and the line beneath it falls back to a dash when branchName
   * is null.
   */
  private var roomCard: @Composable ColumnScope.(RoomRef) -> Unit =
      { s ->
        TitleText(s.code)
        Text(
            "${s.branchName ?: "—"} · № ${s.numericCode}",
            modifier = Modifier,
            color = dzMuted,
            fontSize = 12.sp)
        Text(
            "Sygymy: " + s.seatTotal + " orun",
            modifier = Modifier,
            color = dzNavy,
            fontSize = 12.sp)
      }

  /**
   * The single disabled flag picks both the badge text and its color, NEUTRAL when disabled and
   * SUCCESS otherwise.
   */
  private var shiftCard: @Composable ColumnScope.(ShiftRef) -> Unit =
      { s ->
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier) {
          TitleText(s.name)
          Spacer(Modifier.padding(4.dp))
          DzBadge(
              if (s.disabled) "Ýapyk" else "Işjeň",
              if (s.disabled) BadgeColor.NEUTRAL else BadgeColor.SUCCESS,
          )
        }
        Small(s.description)
        Text(
            "Wagty: " + (s.startTime ?: "—") + " - " + (s.endTime ?: "—"),
            modifier = Modifier,
            color = dzNavy,
            fontSize = 12.sp)
      }

  /**
   * These getters hand out the stored instances and build no new lambda per call.
   */
  public fun getAddIcon(): @Composable () -> Unit = addIcon

  public fun getEmptyBody(): @Composable ColumnScope.() -> Unit = emptyBody

  public fun getStageCard(): @Composable ColumnScope.(StageRef) -> Unit = stageCard

  public fun getRelativeCard(): @Composable ColumnScope.(RelativeRef) -> Unit = relativeCard

  public fun getCategoryCard(): @Composable ColumnScope.(CategoryRef) -> Unit = categoryCard

  public fun getBranchCard(): @Composable ColumnScope.(BranchRef) -> Unit = branchCard

  public fun getRoomCard(): @Composable ColumnScope.(RoomRef) -> Unit = roomCard

  public fun getShiftCard(): @Composable ColumnScope.(ShiftRef) -> Unit =
      shiftCard
}
