/*
 * Renders a rounded card with a QR code that a caller-supplied suspend function fetches and that
 * refreshes each time keepQrFresh reports a new LiveQr. One LaunchedEffect, keyed on the lifecycle
 * owner and qrKey, runs that refresh loop and writes each reported state into the remembered live
 * variable. Composition reads live to show the QR image, an error message or an empty placeholder,
 * and shows a countdown only next to a code.
 */
package com.velsara.app.core.ui.portal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.velsara.app.core.ui.components.DzQrCodeImage
import com.velsara.app.core.util.LiveQr
import com.velsara.app.core.util.keepQrFresh

/**
 * Portal premium QR card: title, subtitle, balance, a 190dp QR code kept fresh
 * through [keepQrFresh], the ID label and a "{secondsLeft}s" countdown, followed
 * by the [content] slot. Nothing is fetched while [qrKey] is null.
 */
@Composable
fun PortalPremiumQrCard(
    title: String,
    subtitle: String,
    balanceText: String,
    idLabel: String,
    qrKey: Any?,
    fetchQr: suspend () -> Result<String>,
    content: @Composable ColumnScope.() -> Unit = portalQrColumnContent,
) {
    // Each callback replaces this value as a whole, and the reads of live.code, live.error and
    // live.secondsLeft below recompose when it changes.
    var live by remember { mutableStateOf(LiveQr()) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // A change of qrKey or owner cancels the running loop and starts a new one; fetchQr is not a
    // key, so a new lambda passed with the same qrKey leaves the loop on the one it first
    // captured.
    LaunchedEffect(lifecycleOwner, qrKey) {
        // The key change still cancels the previous loop, so the card keeps showing the last live
        // state it received.
        if (qrKey == null) return@LaunchedEffect
        // Refresh only while the owner is at least STARTED; cancelled on STOPPED.
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            keepQrFresh(fetchQr) { live = it }
        }
    }

    val shape = RoundedCornerShape(18.dp)
    // Clipping comes before background so the fill follows the 18dp corners, and the padding sits
    // inside the 1dp border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(Pp.IndigoBg)
            .border(1.dp, Pp.IndigoLine, shape)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Column {
            Text(title, color = Pp.Indigo, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, modifier = Modifier.padding(top = 4.dp), color = Pp.IndigoSoft, fontSize = 13.sp, lineHeight = 19.sp)
        }
        Text(balanceText, color = Pp.Indigo, fontSize = 32.sp, fontWeight = FontWeight.ExtraBold)
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(horizontal = 12.dp, vertical = 18.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Reading code once into a local makes the smart cast to non-null work and gives both
            // the image branch and the countdown check the same value.
            val code = live.code
            when {
                code != null -> DzQrCodeImage(data = code, size = 190.dp)
                // A present code takes priority over an error, and the 190dp box keeps the panel
                // the same height as the QR.
                live.error != null -> Box(
                    modifier = Modifier.size(190.dp),
                    contentAlignment = Alignment.Center,
                ) { Text(live.error ?: "", color = Pp.Red, fontSize = 13.sp, textAlign = TextAlign.Center) }
                // Empty placeholder of the QR's size while loading.
                else -> Box(modifier = Modifier.size(190.dp))
            }
            Text(idLabel, color = Pp.Indigo, fontSize = 13.sp, fontWeight = FontWeight.Bold, fontFamily = FontFamily.Monospace, letterSpacing = 1.sp)
            // For example, secondsLeft 7 shows "7s", while 0 or a missing code hides the line.
            if (code != null && live.secondsLeft > 0) {
                Text("${live.secondsLeft}s", color = Pp.Muted, fontSize = 11.sp)
            }
        }
        // The slot runs in the outer column's scope, so it gets the same 12dp spacing as the
        // panels above it.
        content()
    }
}
