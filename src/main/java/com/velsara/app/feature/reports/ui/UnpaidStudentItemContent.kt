/*
 * Renders one row of a lazy list of unpaid students as a card with an initial avatar, name, class,
 * a payment-status chip, a payment progress bar and a row of action buttons. The class serves as
 * the item-content lambda of a lazy list. The list passes an index, which is used to fetch the
 * element from items and cast it to the DTO. Each button gets its own click object holding
 * onNavigate or the UriHandler plus the row's DTO, so navigation and URI opening stay with the
 * caller.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.feature.reports.data.UnpaidStudentItemDto

/**
 * Keeps no state beyond its three constructor values. Every index the list passes must be within
 * items and point at an UnpaidStudentItemDto.
 */
private class UnpaidStudentItemContent(
    private val items: List<Any?>,
    private val uri: UriHandler,
    private val onNavigate: (AppRoute) -> Unit,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An element of another type throws ClassCastException here, and an index outside items
        // throws IndexOutOfBoundsException.
        val dto = items[index] as UnpaidStudentItemDto
        // Picks label, text colour and background by exact string match. Any other status,
        // including a differently cased one such as "PARTIAL", falls to the else triple.
        val (statusLabel, statusColor, statusBackground) = when (dto.paymentStatus) {
            "partial"    -> Triple("Bölekleýin", Color(0xFFB45309), Color(0xFFFFFBEB))
            "no_invoice" -> Triple("Faktura ýok", Color(0xFF6B7280), Color(0xFFF3F4F6))
            else         -> Triple("Tölenmedik", Color(0xFFBE123C), Color(0xFFFFF1F2))
        }
        DzCard {
            Column(modifier = Modifier.padding(16.dp)) {
                // Row 1: avatar + name + status chip
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A 42dp circle showing the first character of fullName, uppercased. For
                    // example, "xyz" shows "X", and an empty name shows "?".
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .clip(CircleShape)
                            .background(MaterialTheme.colorScheme.primaryContainer),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = dto.fullName.firstOrNull()?.uppercase() ?: "?",
                            fontWeight = FontWeight.Bold,
                            fontSize = 16.sp,
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                        )
                    }
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the name column all width left over after the avatar,
                    // spacers and chip, so the chip stays at the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = dto.fullName,
                            fontWeight = FontWeight.SemiBold,
                            fontSize = 15.sp,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                        Text(text = dto.className,
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    Spacer(Modifier.width(8.dp))
                    // The chip's colours come from the triple chosen by paymentStatus above.
                    StatusChip(label = statusLabel,
                        containerColor = statusBackground, textColor = statusColor)
                }

                Spacer(Modifier.height(12.dp))
                // Thin fixed-height progress bar
                StudentPaymentProgress(paid = dto.paidMembers, total = dto.totalMembers)

                // Action buttons
                run {
                    // This block is always shown, so the detail and invoice buttons are available
                    // even when there is no invoice and no phone.
                    Spacer(Modifier.height(12.dp))
                    // The divider uses outlineVariant at half alpha, and its 10dp bottom padding
                    // separates it from the buttons.
                    HorizontalDivider(
                        modifier = Modifier.padding(bottom = 10.dp),
                        color = MaterialTheme.colorScheme.outlineVariant.copy(0.5f),
                    )
                    // Buttons are 8dp apart and each has weight(1f), so the visible ones split the
                    // width equally: two buttons take half each, and three take a third each.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Has no condition, unlike the buttons after it.
                        OutlinedButton(
                            onClick = UnpaidStudentDetailClick(onNavigate, dto),
                            modifier = Modifier.weight(1f),
                            contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                            shape = CircleShape,
                        ) { Text("Jikme-jik", fontSize = 11.sp) }

                        // The call button appears only when phone is non-empty, so the row holds
                        // two or three buttons.
                        if (dto.phone.isNotEmpty()) {
                            OutlinedButton(
                                onClick = CallPhoneClick(uri, dto),
                                modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                                shape = CircleShape,
                            ) { Text("📞", fontSize = 11.sp) }
                        }

                        // With an invoice id, an outlined edit button targets that invoice.
                        // Without one, the filled button targets the classStudentId instead.
                        if (dto.invId != null) {
                            OutlinedButton(
                                onClick = InvoiceEditClick(onNavigate, dto.invId),
                                modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                                shape = CircleShape,
                            ) { Text("Üýtget", fontSize = 11.sp) }
                        } else {
                            // Unlike the outlined buttons, this one is a filled Button, shown only
                            // for items without an invoice id.
                            Button(
                                onClick = ClassStudentInvoiceEditClick(onNavigate, dto),
                                modifier = Modifier.weight(1f),
                                contentPadding = PaddingValues(horizontal = 4.dp, vertical = 6.dp),
                                shape = CircleShape,
                            ) { Text("+Faktura", fontSize = 11.sp) }
                        }
                    }
                }
            }
        }
    }
}
