/*
 * Scans a student QR card or takes a typed code, resolves it to a student ID and shows that
 * student's details and active classes. All screen state lives in remembered Compose state inside
 * QrScannerScreen. The camera callback and the Verify button both go through lookup, which checks
 * the input, parses an ID with parseId and starts lookupById. lookupById clears the old result,
 * loads the student's details and then the classes in one coroutine, and clears isLoading when it
 * ends. Stat draws one labelled figure in the result card.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzChip
import com.velsara.app.core.ui.components.DzFlowRow
import com.velsara.app.core.ui.components.DzMessenger
import com.velsara.app.core.ui.components.DzRemoteImage
import com.velsara.app.core.ui.components.DzSearchField
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.QrCameraScanner
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.util.DzNum
import com.velsara.app.feature.students.data.StudentClassDto
import com.velsara.app.feature.students.data.StudentDetailDto
import com.velsara.app.feature.students.data.StudentsRepository
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * QrScannerScreen — scans a student's QR card (or takes a manually entered
 * student ID) and shows the student's details and active classes.
 */
@Composable
fun QrScannerScreen(
    repository: StudentsRepository,
    onBack: () -> Unit,
    onNavigate: (AppRoute) -> Unit,
) {
    // This scope belongs to the composition, so a lookup still running is cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    // These values use remember, not rememberSaveable, so they survive recomposition but are not
    // restored after the activity is recreated.
    var manualCode by remember { mutableStateOf("") }
    var isLoading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var student by remember { mutableStateOf<StudentDetailDto?>(null) }
    var currentClasses by remember { mutableStateOf<List<StudentClassDto>>(emptyList()) }

    // Resets the old student, classes and error before it starts, so a failed lookup never shows
    // the previous student. The classes request is made only after the detail request succeeds,
    // and both run one after the other in the same coroutine.
    fun lookupById(id: Int) {
        isLoading = true; error = null; student = null; currentClasses = emptyList()
        scope.launch {
            // If the detail request fails, the error text falls back to a fixed message when the
            // exception has no message. If only the classes request fails, nothing is reported and
            // the student is shown with no class chips.
            repository.getStudentDetail(id).fold(
                onSuccess = { s ->
                    student = s
                    // Gatnaşýan synplaryny aýratyn ýükle
                    repository.getStudentClasses(id).onSuccess {
                        // Only classes flagged active become chips. The inner `it` shadows the
                        // outer list result.
                        currentClasses = it.classes.filter { it.isActive }
                    }
                },
                onFailure = { error = it.message ?: "Talyp tapylmady" },
            )
            // Runs after the fold whichever branch was taken, so the loading flag is cleared only
            // once both requests have finished.
            isLoading = false
        }
    }

    /**
     * Decode a scanned QR string into a student ID. Tries JSON first
     * ({"id": N}), then falls back to plain integer parse for QRs that
     * just contain the ID.
     */
    fun parseId(s: String): Int? = try {
        // The input may be a JSON object: `{"id": 42}` and `{"id": "42"}` both give 42, because
        // content is the primitive's text. An object with no "id" key, or with a value like 4.5,
        // gives null and does not fall back to plain parsing. For the input "42", parsing gives a
        // primitive, `.jsonObject` throws, and the catch returns 42.
        val jsonElement = Json { ignoreUnknownKeys = true }
            .parseToJsonElement(s).jsonObject
        jsonElement["id"]?.jsonPrimitive?.content?.toIntOrNull()
    } catch (_: Exception) {
        s.trim().toIntOrNull()
    }

    // Blank input only shows a message and never touches error. The isLoading check comes after
    // it, so a second request is dropped while one is in flight.
    fun lookup(s: String) {
        if (s.isBlank()) {
            DzMessenger.show("QR kod ýa-da talyp belgisi giriziň")
            return
        }
        if (isLoading) return
        // A parsed ID must be positive: "0" or "-3" parse but go to the invalid-code branch, just
        // as a non-numeric string does.
        val id = parseId(s.trim())
        if (id != null && id > 0) {
            lookupById(id)
        } else {
            // Sets only error, so a student card from an earlier successful lookup stays on screen
            // under the message.
            error = "Nädogry QR kod: $s"
        }
    }

    Scaffold(
        topBar = {
            DzTopBar(
                title = L.qrScanner,
                subtitle = "Talyp kartlaryndaky QR kody okaň",
                onBack = onBack,
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When a code is detected, fill the manual field and run the
            // lookup without an extra button tap.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(240.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black),
            ) {
                // A scan is ignored while loading. Otherwise the scanned text is copied into the
                // search field and looked up straight away.
                QrCameraScanner(
                    modifier = Modifier.fillMaxSize(),
                    onScanned = { scanned ->
                        if (!isLoading) {
                            manualCode = scanned
                            lookup(scanned)
                        }
                    },
                )
            }

            // Typing only updates manualCode. A lookup starts only when the Verify button is
            // pressed.
            DzSearchField(
                value = manualCode,
                onValueChange = { manualCode = it },
                placeholder = "Talyp QR kody ýa-da talyp ID...",
            )

            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Runs the same lookup path as a scan, using the typed text, and shows the
                // button's loading state while a request is running.
                DzButton(
                    text = "Barlamak (Verify)",
                    onClick = { lookup(manualCode) },
                    icon = Icons.Default.Check,
                    isLoading = isLoading,
                    modifier = Modifier.weight(1f),
                )
                // Clears the input, the result and the error, but leaves isLoading as it is.
                DzButton(
                    text = "Arassala",
                    onClick = { manualCode = ""; student = null; currentClasses = emptyList(); error = null },
                    isSecondary = true,
                    modifier = Modifier.weight(1f),
                )
            }

            DzAlert(
                message = "Talyp kartlaryndaky QR kod okadylanda talybyň suraty, ady, familiýasy we gatnaşýan synplary barlanýar.",
                type = AlertType.INFO,
            )

            // Shown whenever error is set, above any student card.
            error?.let { DzAlert(message = it, type = AlertType.ERROR) }

            // The result card appears only once a student detail has loaded.
            student?.let { s ->
                DzCard {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        DzRemoteImage(url = s.avatarUrl, modifier = Modifier.size(96.dp).clip(CircleShape))
                        Spacer(Modifier.height(8.dp))
                        Text(s.fullName, color = DzNavy, fontSize = 17.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                        // Gatnaşýan aktiw synplary
                        if (currentClasses.isNotEmpty()) {
                            Spacer(Modifier.height(6.dp))
                            DzFlowRow {
                                currentClasses.forEach { c ->
                                    DzChip(text = c.name, color = Color(0xFF047857), bgColor = Color(0xFFECFDF5))
                                }
                            }
                        }
                    }

                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        Stat("Talyp ID", "#${s.id}", DzNavy, Modifier.weight(1f))
                        // A null or blank phone number is shown as a dash.
                        Stat("Telefon", s.mobilePhone?.takeIf { it.isNotBlank() } ?: "—", DzNavy, Modifier.weight(1f))
                        Stat("Dcoin", DzNum.fmt(s.studentDcoinBalance) + " DC", Color(0xFFD97706), Modifier.weight(1f))
                    }

                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Both buttons hand navigation to the caller, passing the loaded student's
                        // ID in the route.
                        DzButton(
                            text = "Talyp maglumaty",
                            onClick = { onNavigate(AppRoute.StudentDetail(s.id)) },
                            isOutlined = true,
                            modifier = Modifier.weight(1f),
                        )
                        DzButton(
                            text = "Synplary",
                            onClick = { onNavigate(AppRoute.StudentClasses(s.id)) },
                            isSecondary = true,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws a small muted label above a bold value, both centred. The caller passes a weighted
 * modifier, so the three stats split the row evenly.
 */
@Composable
private fun Stat(label: String, value: String, color: Color, modifier: Modifier) {
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = DzMuted, fontSize = 11.sp)
        Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
    }
}
