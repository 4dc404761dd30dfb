/*
 * Shows every class one student belongs to. A single fetch through
 * StudentsRepository.getStudentClasses fills a student header, a section title with the class
 * count, one row per class through StudentClassesItemBlock, and an Excel export in the top bar.
 * StudentClassesScreen owns the response, a loading flag, an error text and a retry counter. The
 * loading effect is keyed on the student id and that counter, and the retry handler sets the flag
 * and clears the error itself before it bumps the counter. StudentClassCard draws one class as a
 * tappable card whose bottom button fires the same callback as the card.
 */
package com.velsara.app.feature.students.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.ui.components.DzAvatar
import com.velsara.app.core.ui.components.DzButton
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzEmptyState
import com.velsara.app.core.ui.components.DzErrorState
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzOverflowMenu
import com.velsara.app.core.ui.components.DzTopBar
import com.velsara.app.core.ui.components.dzExcelAction
import com.velsara.app.core.ui.theme.DzBackgroundLight
import com.velsara.app.core.ui.theme.DzBorderLight
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzGreenBg
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.dzGreen
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.feature.students.data.StudentClassDto
import com.velsara.app.feature.students.data.StudentClassesResponse
import com.velsara.app.feature.students.data.StudentsRepository

private val studentClassesSemiBoldLabel: @Composable () -> Unit = { Text("Işjeň", fontSize = 11.sp, fontWeight = FontWeight.SemiBold, color = dzGreen, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) }

private val studentClassesMediumLabel: @Composable () -> Unit = { Text("Gutarandyr", fontSize = 11.sp, fontWeight = FontWeight.Medium, color = dzMuted, modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp)) }

@Composable
fun StudentClassesScreen(studentId: Int, repository: StudentsRepository, onBack: () -> Unit, onOpenClass: (Int) -> Unit) {
    // Used only by the Excel export in the top bar, which needs a scope to run in.
    val coroutineScope = rememberCoroutineScope()
    // Starts true so the first composition shows the spinner. The effect only ever sets it to
    // false; the retry handler is what sets it back to true.
    var isLoading by remember { mutableStateOf(true) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var responseData by remember { mutableStateOf<StudentClassesResponse?>(null) }
    // Only its changes matter: each increment restarts the loading effect, and its value is never
    // read.
    var retryCount by remember { mutableStateOf(0) }

    // Runs on first composition and again when studentId or retryCount changes, cancelling a run
    // still in progress. Each branch writes only its own field, so data from an earlier success
    // survives a later failure. The content below then shows the error, because the error branch
    // is checked before the data.
    LaunchedEffect(studentId, retryCount) {
        val result = repository.getStudentClasses(studentId)
        if (result.isSuccess) {
            responseData = result.getOrNull()
        } else {
            // An exception with no message falls back to the fixed text, so the error state never
            // receives null.
            errorMessage = result.exceptionOrNull()?.message ?: "Synplar ýüklenmedi"
        }
        // Reached after either outcome, so the spinner ends whenever a fetch completes.
        isLoading = false
    }

    // A plain Column instead of a Scaffold: the top bar is the first child, and each content state
    // below takes the remaining height through weight(1f).
    Column(modifier = Modifier
        .fillMaxSize()
        .background(DzBackgroundLight)) {

        // Top bar
        val title = responseData?.studentName?.takeIf { it.isNotBlank() }?.let { "$it - synplary" } ?: "Talybyň synplary"
        // The title uses studentName only when it is non-blank, so "A" gives "A - synplary", while
        // a null or blank name gives the generic title.
        DzTopBar(
            title = title,
            onBack = onBack,
            actions = {
                val classes = responseData?.classes.orEmpty()
                if (classes.isNotEmpty()) {
                    // The file name reads fullName rather than the studentName used in the title,
                    // and falls back to the numeric id, so a blank fullName with id 42 gives
                    // "Talybyň_synplary_42".
                    val name = "Talybyň_synplary_${responseData?.fullName?.takeIf { it.isNotBlank() } ?: studentId}"
                    // The menu is composed only when there is at least one class, and it exports
                    // the whole classes list in the order received.
                    DzOverflowMenu(actions = listOf(
                        dzExcelAction(coroutineScope, name, "Synplar", classes) {
                            col("ID") { it.id }
                            col("Synp") { it.name }
                            col("Ders") { it.subject }
                            col("Kategoriýa") { it.category }
                            col("Talyplar sany") { it.studentsCount }
                            col("Şertnama №") { it.agreementNumber }
                            col("Başlan senesi") { it.startDate }
                            col("Gutarýan senesi") { it.endDate }
                            // The boolean is written out as one of the two status words rather
                            // than as true or false.
                            col("Ýagdaýy") { if (it.isActive) "Işjeň" else "Gutarandyr" }
                        }
                    ))
                }
            }
        )

        // Content
        if (isLoading) {
            // Loading is checked first, so during a retry the previous list is replaced by the
            // spinner until the fetch ends.
            DzLoadingBox(modifier = Modifier.weight(1f))
        } else if (errorMessage != null) {
            // Retry sets isLoading and clears errorMessage before bumping the counter, because the
            // loading effect does neither. Without this, the old error would stay on screen even
            // after a successful reload.
            DzErrorState(
                message = errorMessage!!,
                modifier = Modifier.weight(1f),
                onRetry = { isLoading = true; errorMessage = null; retryCount++ }
            )
        } else {
            // A missing response and an empty classes list both lead to the empty state.
            val classes = responseData?.classes.orEmpty()
            if (classes.isEmpty()) {
                DzEmptyState(
                    title = "Synp ýok",
                    subtitle = "Bu talyp häzirlikçe hiç bir synpa ýazylmandyr.",
                    modifier = Modifier.weight(1f)
                )
            } else {
                // weight(1f) comes before the padding, so the list fills the space left below the
                // top bar and its padding sits inside that space.
                LazyColumn(
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Student header card
                    item {
                        // The header passes fullName to the avatar and shows it in the name line,
                        // where a null name becomes an empty string.
                        DzCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                DzAvatar(
                                    avatarUrl = responseData?.avatarUrl,
                                    initialsFrom = responseData?.fullName,
                                    size = 56.dp
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                Column {
                                    Text(responseData?.fullName.orEmpty(), color = DzNavy, fontWeight = FontWeight.Bold)
                                    Text("Talybyň agza bolan ähli synplary", color = DzMuted, fontSize = 12.sp)
                                }
                            }
                        }
                    }

                    // Section header
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                "Agza bolan synplary",
                                color = DzNavy,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                            Surface(
                                shape = RoundedCornerShape(12.dp),
                                color = Color.White,
                                border = BorderStroke(1.dp, DzBorderLight)
                            ) {
                                // The count is classes.size, the same list the rows below are
                                // built from, so it always matches the number of rows.
                                Text(
                                    text = "Jemi: ${classes.size} synp",
                                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                                    color = DzTeal,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold
                                )
                            }
                        }
                    }

                    // Each row is keyed by classStudentId. Lazy list keys must be unique, so two
                    // rows with the same classStudentId cannot both be listed. The click passes
                    // the class id, not the key.
                    val block = StudentClassesItemBlock(classes, onOpenClass)
                    items(classes.size, key = { classes[it].classStudentId }) { block(this, it) }
                }
            }
        }
    }
}

/**
 * Lays one class out in three bands. The first holds the name, subject and category beside an
 * active or finished chip; the second holds the student count and agreement number; the third
 * holds the start and end dates above a button. Tapping the card and tapping the button both call
 * onClick.
 */
@Composable
internal fun StudentClassCard(dto: StudentClassDto, onClick: () -> Unit) {
    DzCard(onClick = onClick) {
        // Row 1 - title left, status chip right
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives the title column whatever is left once the status chip is measured,
            // so a long class name wraps instead of pushing the chip off the row.
            Column(modifier = Modifier.weight(1f).padding(end = 8.dp)) {
                Text(
                    text = dto.name,
                    color = DzTeal,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Optional subtitle: subject chip and category
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The subject chip is skipped for a null or blank subject and for the literal
                    // dash placeholder, so "—" shows nothing while any other text shows a chip.
                    val subject = dto.subject?.takeIf { it.isNotBlank() && it != "—" }
                    if (subject != null) {
                        Surface(
                            shape = RoundedCornerShape(4.dp),
                            color = Color(0xFFF0F2F5),
                            border = BorderStroke(1.dp, DzBorderLight)
                        ) {
                            Text(
                                text = subject,
                                modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                                color = DzNavy,
                                fontSize = 11.sp
                            )
                        }
                    }
                    // The spacer is inside this branch, so with no category the row ends right
                    // after the subject chip. With no subject, the category text starts after its
                    // spacer.
                    val category = dto.category?.takeIf { it.isNotBlank() }
                    if (category != null) {
                        Spacer(modifier = Modifier.width(6.dp))
                        Text("· $category", color = DzMuted, fontSize = 11.sp)
                    }
                }
            }
            // Only two states exist here: isActive true gives the green chip, and anything else
            // gives the grey finished chip.
            if (dto.isActive) {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = DzGreenBg,
                    border = BorderStroke(1.dp, DzGreen.copy(alpha = 0.4f))
                ) {
                    Text("● Işjeň", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = DzGreen, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            } else {
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = Color(0xFFF4F6F9),
                    border = BorderStroke(1.dp, DzBorderLight)
                ) {
                    Text("● Gutarandyr", modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp), color = DzMuted, fontSize = 11.sp, fontWeight = FontWeight.Medium)
                }
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        HorizontalDivider(thickness = 1.dp, color = DzBorderLight)
        Spacer(modifier = Modifier.height(10.dp))

        // Row 2 - info pairs
        Row(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Talyplar sany", color = DzMuted, fontSize = 11.sp)
                // studentsCount is printed as is, so 0 reads "0 talyp". The agreement number and
                // both dates fall back to a dash when null.
                Text("${dto.studentsCount} talyp", color = DzNavy, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("Şertnama №", color = DzMuted, fontSize = 11.sp)
                Text(dto.agreementNumber ?: "—", color = DzNavy, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            }
        }

        Spacer(modifier = Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth()) {
            Column(modifier = Modifier.weight(1f)) {
                Text("Başlan senesi", color = DzMuted, fontSize = 11.sp)
                Text(dto.startDate ?: "—", color = DzNavy, fontSize = 12.sp)
            }
            Column(modifier = Modifier.weight(1f)) {
                Text("Gutarýan senesi", color = DzMuted, fontSize = 11.sp)
                Text(dto.endDate ?: "—", color = DzNavy, fontSize = 12.sp)
            }
        }

        Spacer(modifier = Modifier.height(10.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // Repeats the card's onClick as a visible button for the same action.
            DzButton(
                text = "Synpy aç",
                onClick = onClick,
                modifier = Modifier.height(32.dp),
                small = true
            )
        }
    }
}
