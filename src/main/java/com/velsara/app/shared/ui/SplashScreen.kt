/*
 * Draws a full-screen navy column holding the app title above a white spinner; it keeps no state
 * and takes no input.
 */
package com.velsara.app.shared.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.theme.DzNavy

/** Shown while the settings and the signed-in user are restored at start. */
@Composable
fun SplashScreen() {
    // spacedBy with CenterVertically puts 24 dp between the title and the spinner and centres the
    // pair as one block instead of spreading them apart.
    Column(
        Modifier.fillMaxSize().background(DzNavy),
        verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(L.appTitle, color = Color.White, style = MaterialTheme.typography.headlineMedium)
        // No progress value is passed, so the spinner runs indeterminately.
        CircularProgressIndicator(color = Color.White)
    }
}
