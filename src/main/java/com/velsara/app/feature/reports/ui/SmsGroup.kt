/*
 * Groups SMS rows under a key with a label, color and default template.
 */
package com.velsara.app.feature.reports.ui

import androidx.compose.ui.graphics.Color

data class SmsGroup(
    val key: String,
    val label: String,
    val defaultTemplate: String,
    val color: Color,
    val rows: List<SmsRow>,
)
