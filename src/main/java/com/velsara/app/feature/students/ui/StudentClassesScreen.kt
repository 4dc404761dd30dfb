package com.velsara.app.feature.students.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.theme.dzGreen
import com.velsara.app.core.ui.theme.dzMuted

/**
 * Both status labels share 11sp text and 8dp by 3dp padding so they line up. Change the two
 * together.
 */
private val studentClassesSemiBoldLabel: @Composable () -> Unit = { Text("Işjeň", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = dzGreen, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) }

private val studentClassesMediumLabel: @Composable () -> Unit = { Text("Gutarandyr", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = dzMuted, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) }
