package com.velsara.app.core.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Inbox
import androidx.compose.material.icons.filled.WarningAmber
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.velsara.app.core.i18n.L
import com.velsara.app.core.network.ApiConfig
import com.velsara.app.core.ui.theme.DzBlue
import com.velsara.app.core.ui.theme.DzBorderInput
import com.velsara.app.core.ui.theme.DzGreen
import com.velsara.app.core.ui.theme.DzGreenBg
import com.velsara.app.core.ui.theme.DzMuted
import com.velsara.app.core.ui.theme.DzNavy
import com.velsara.app.core.ui.theme.DzNavyHeader
import com.velsara.app.core.ui.theme.DzOrange
import com.velsara.app.core.ui.theme.DzOrangeBg
import com.velsara.app.core.ui.theme.DzRed
import com.velsara.app.core.ui.theme.DzRedBg
import com.velsara.app.core.ui.theme.DzTeal
import com.velsara.app.core.ui.theme.DzTealContainer

// The app's shared widgets, drawn with plain Material3 in the DzTheme colours. Screens were written
// against several spellings of the same parameter (text/label/title, onConfirm/onSubmit/onSave …),
// so each widget takes the extra spellings as aliases that feed the same value.

enum class DzButtonVariant { PRIMARY, SECONDARY, OUTLINED, GHOST, DANGER }

/** Screen top bar: back arrow when [onBack] is given, title with subtitle or count, then actions. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DzTopBar(
    title: String,
    subtitle: String? = null,
    onBack: (() -> Unit)? = null,
    count: Int? = null,
    rightIcon: ImageVector? = null,
    activeFilters: Int = 0,
    onFilterClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = ComposableSingletonsComponents.noActions,
) {
    TopAppBar(
        title = {
            Column {
                Text(title, color = DzNavy, fontWeight = FontWeight.Bold, fontSize = 18.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                val sub = subtitle ?: count?.let { "Jemi: $it" }
                if (sub != null) Text(sub, color = DzMuted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        },
        navigationIcon = {
            if (onBack != null) IconButton(onClick = onBack, content = ComposableSingletonsComponents.backIcon)
        },
        actions = {
            if (rightIcon != null) Icon(rightIcon, null, Modifier.padding(horizontal = 8.dp), tint = DzNavyHeader)
            if (onFilterClick != null) {
                IconButton(onClick = onFilterClick) {
                    BadgedBox(badge = { if (activeFilters > 0) Badge { Text(activeFilters.toString()) } }) {
                        Icon(Icons.Default.FilterList, L.actions, tint = DzNavy)
                    }
                }
            }
            actions()
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = MaterialTheme.colorScheme.surface),
    )
}

/** Button: filled teal by default; outlined, secondary, ghost, danger or success by flag. */
@Composable
fun DzButton(
    text: String = "",
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean = true,
    loading: Boolean = false,
    outlined: Boolean = false,
    secondary: Boolean = false,
    ghost: Boolean = false,
    danger: Boolean = false,
    success: Boolean = false,
    compact: Boolean = false,
    variant: DzButtonVariant = DzButtonVariant.PRIMARY,
    fillMaxWidth: Boolean = false,
    label: String? = null,
    title: String? = null,
    leadingIcon: ImageVector? = null,
    isLoading: Boolean = false,
    outline: Boolean = false,
    isOutlined: Boolean = false,
    isSecondary: Boolean = false,
    small: Boolean = false,
    destructive: Boolean = false,
    isDestructive: Boolean = false,
    isDanger: Boolean = false,
    primary: Boolean = true,
) {
    val busy = loading || isLoading
    val red = danger || destructive || isDestructive || isDanger || variant == DzButtonVariant.DANGER
    val lined = outlined || outline || isOutlined || variant == DzButtonVariant.OUTLINED
    val second = secondary || isSecondary || variant == DzButtonVariant.SECONDARY || (!primary && !red)
    val flat = ghost || variant == DzButtonVariant.GHOST
    val tight = compact || small
    val accent = when {
        red -> DzRed
        success -> DzGreen
        second -> DzNavyHeader
        else -> DzTeal
    }
    val mod = (if (fillMaxWidth) modifier.fillMaxWidth() else modifier).heightIn(min = if (tight) 32.dp else 44.dp)
    val padding = if (tight) PaddingValues(horizontal = 10.dp, vertical = 4.dp) else ButtonDefaults.ContentPadding
    val shape = RoundedCornerShape(8.dp)
    val body: @Composable RowScope.() -> Unit = {
        val shownIcon = icon ?: leadingIcon
        if (busy) {
            CircularProgressIndicator(Modifier.size(16.dp), color = if (lined || flat) accent else Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(8.dp))
        } else if (shownIcon != null) {
            Icon(shownIcon, null, Modifier.size(if (tight) 16.dp else 18.dp))
            Spacer(Modifier.width(6.dp))
        }
        Text(label ?: title ?: text, fontSize = if (tight) 13.sp else 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
    when {
        flat -> TextButton(onClick, mod, enabled && !busy, shape, ButtonDefaults.textButtonColors(contentColor = accent), contentPadding = padding, content = body)
        lined -> OutlinedButton(
            onClick, mod, enabled && !busy, shape,
            ButtonDefaults.outlinedButtonColors(contentColor = accent),
            border = BorderStroke(1.dp, if (enabled) accent else DzBorderInput),
            contentPadding = padding, content = body,
        )
        else -> Button(onClick, mod, enabled && !busy, shape, ButtonDefaults.buttonColors(containerColor = accent, contentColor = Color.White), contentPadding = padding, content = body)
    }
}

/** White rounded card; tappable when [onClick] is given; optional bold [title] above the content. */
@Composable
fun DzCard(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    title: String? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            if (title != null) Text(title, color = DzNavy, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            content()
        }
    }
}

/** Small rounded label; [color] is the text colour and [bg] the fill (a tint of [color] by default). */
@Composable
fun DzChip(
    text: String,
    color: Color? = null,
    bg: Color? = null,
    modifier: Modifier = Modifier,
    fg: Color? = null,
    contentColor: Color? = null,
    accentColor: Color? = null,
    containerColor: Color? = null,
    background: Color? = null,
    bgColor: Color? = null,
) {
    val c = color ?: fg ?: contentColor ?: accentColor ?: DzNavyHeader
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bg ?: containerColor ?: background ?: bgColor ?: c.copy(alpha = 0.12f))
            .padding(horizontal = 8.dp, vertical = 3.dp),
        color = c,
        fontSize = 12.sp,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    )
}

/** Status badge in one of the [BadgeColor] meanings. */
@Composable
fun DzBadge(
    text: String = "",
    color: BadgeColor = BadgeColor.NEUTRAL,
    modifier: Modifier = Modifier,
    textColor: Color? = null,
    containerColor: Color? = null,
    badgeColor: BadgeColor? = null,
    label: String? = null,
) {
    val (fg, bg) = when (badgeColor ?: color) {
        BadgeColor.SUCCESS -> DzGreen to DzGreenBg
        BadgeColor.WARNING -> DzOrange to DzOrangeBg
        BadgeColor.DANGER -> DzRed to DzRedBg
        BadgeColor.INFO -> DzBlue to DzBlue.copy(alpha = 0.1f)
        BadgeColor.NEUTRAL -> DzMuted to Color(0xFFF0F2F5)
        BadgeColor.SECONDARY -> DzNavyHeader to Color(0xFFEAEFF5)
    }
    DzChip(label ?: text, textColor ?: fg, containerColor ?: bg, modifier)
}

/** Badge in a free colour: [color] for the text on a tint of it; with [textColor], [color] is the fill. */
@Composable
fun DzBadge(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    textColor: Color? = null,
    containerColor: Color? = null,
) = DzChip(text, textColor ?: color, containerColor ?: if (textColor != null) color else color.copy(alpha = 0.12f), modifier)

/** Outlined text field with label, placeholder, error line and the usual keyboard options. */
@Composable
fun DzInput(
    value: String,
    onValueChange: (String) -> Unit = {},
    label: String? = null,
    error: String? = null,
    placeholder: String? = null,
    leadingIcon: ImageVector? = null,
    modifier: Modifier = Modifier,
    required: Boolean = false,
    enabled: Boolean = true,
    singleLine: Boolean = true,
    minLines: Int = 1,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    keyboardType: KeyboardType = KeyboardType.Text,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
    autoCapitalize: Boolean = false,
    compact: Boolean = false,
    multiline: Int? = null,
    onChange: (String) -> Unit = {},
) {
    val lines = multiline ?: minLines
    val single = singleLine && lines <= 1 && multiline == null
    OutlinedTextField(
        value = value,
        onValueChange = { onValueChange(it); onChange(it) },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = MaterialTheme.typography.bodyMedium.copy(fontSize = if (compact) 13.sp else 15.sp),
        label = label?.let { { Text(if (required) "$it *" else it) } },
        placeholder = placeholder?.let { { Text(it, color = DzMuted) } },
        leadingIcon = leadingIcon?.let { { Icon(it, null, tint = DzNavyHeader) } },
        trailingIcon = trailingIcon,
        supportingText = error?.let { { Text(it, color = DzRed) } },
        isError = error != null,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(
            capitalization = if (autoCapitalize) KeyboardCapitalization.Sentences else KeyboardCapitalization.None,
            keyboardType = keyboardType,
        ),
        singleLine = single,
        maxLines = if (single) 1 else maxOf(maxLines, lines),
        minLines = lines,
        shape = RoundedCornerShape(8.dp),
        colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = DzTeal, unfocusedBorderColor = DzBorderInput, focusedLabelColor = DzTeal),
    )
}

/**
 * Bottom sheet with a title, the form [content], and Cancel / confirm buttons. The confirm button
 * is shown only when a confirm handler is given; a null label falls back to "Save".
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DzFormSheet(
    title: String,
    onDismiss: () -> Unit,
    confirmLabel: String? = null,
    onConfirm: (() -> Unit)? = null,
    saving: Boolean = false,
    confirmEnabled: Boolean = true,
    danger: Boolean = false,
    cancelLabel: String? = null,
    onSubmit: (() -> Unit)? = null,
    onSave: (() -> Unit)? = null,
    confirmText: String? = null,
    submitLabel: String? = null,
    saveText: String? = null,
    saveLabel: String? = null,
    cancelText: String? = null,
    loading: Boolean = false,
    isLoading: Boolean = false,
    submitting: Boolean = false,
    isSubmitting: Boolean = false,
    confirmLoading: Boolean = false,
    isConfirmLoading: Boolean = false,
    enabled: Boolean = true,
    submitEnabled: Boolean = true,
    enabledSubmit: Boolean = true,
    canSave: Boolean = true,
    canSubmit: Boolean = true,
    saveEnabled: Boolean = true,
    isConfirmEnabled: Boolean = true,
    destructive: Boolean = false,
    showDelete: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    val confirm = onConfirm ?: onSubmit ?: onSave
    val busy = saving || loading || isLoading || submitting || isSubmitting || confirmLoading || isConfirmLoading
    val canConfirm = confirmEnabled && enabled && submitEnabled && enabledSubmit && canSave && canSubmit && saveEnabled && isConfirmEnabled
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(bottom = 24.dp)) {
            Text(title, color = DzNavy, fontWeight = FontWeight.Bold, fontSize = 18.sp)
            Spacer(Modifier.height(12.dp))
            Column(
                Modifier.weight(1f, fill = false).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = content,
            )
            Spacer(Modifier.height(16.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                DzButton(cancelLabel ?: cancelText ?: L.cancel, onDismiss, Modifier.weight(1f), outlined = true, secondary = true)
                if (confirm != null) {
                    DzButton(
                        confirmLabel ?: confirmText ?: submitLabel ?: saveText ?: saveLabel ?: L.save,
                        confirm, Modifier.weight(1f),
                        enabled = canConfirm, loading = busy, danger = danger || destructive,
                    )
                }
            }
        }
    }
}

/** Coloured message box of an [AlertType], with an optional bold title. */
@Composable
fun DzAlert(
    message: String = "",
    type: AlertType = AlertType.INFO,
    modifier: Modifier = Modifier,
    title: String? = null,
    text: String? = null,
    msg: String? = null,
    variant: AlertType? = null,
) {
    val (color, icon) = when (variant ?: type) {
        AlertType.INFO -> DzBlue to Icons.Default.Info
        AlertType.SUCCESS -> DzGreen to Icons.Default.CheckCircle
        AlertType.WARNING -> DzOrange to Icons.Default.WarningAmber
        AlertType.ERROR -> DzRed to Icons.Default.ErrorOutline
    }
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(color.copy(alpha = 0.08f))
            .border(1.dp, color.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Icon(icon, null, Modifier.size(20.dp), tint = color)
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            if (title != null) Text(title, color = color, fontWeight = FontWeight.Bold, fontSize = 14.sp)
            Text(text ?: msg ?: message, color = DzNavy, fontSize = 13.sp)
        }
    }
}

/** Yes/no dialog; the confirm button turns red when destructive. */
@Composable
fun DzConfirmDialog(
    title: String,
    message: String = "",
    confirmText: String? = null,
    cancelText: String? = null,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    text: String? = null,
    confirmLabel: String? = null,
    dismissText: String? = null,
    dismissLabel: String? = null,
    destructive: Boolean = false,
    isDestructive: Boolean = false,
    danger: Boolean = false,
    isDanger: Boolean = false,
) {
    val red = destructive || isDestructive || danger || isDanger
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title, color = DzNavy, fontWeight = FontWeight.Bold) },
        text = { Text(text ?: message, color = DzNavy) },
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text(confirmText ?: confirmLabel ?: L.ok, color = if (red) DzRed else DzTeal, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(cancelText ?: dismissText ?: dismissLabel ?: L.cancel, color = DzNavyHeader) }
        },
    )
}

/** One line: optional icon, [label] in grey, then [value]; tappable when [onClick] is given. */
@Composable
fun DzInfoRow(
    label: String,
    value: String? = null,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    color: Color = DzNavy,
    onClick: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .then(modifier),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) Icon(icon, null, Modifier.size(18.dp), tint = DzNavyHeader)
        Text(label, color = if (value == null) color else DzMuted, fontSize = 14.sp)
        if (value != null) Text(value, Modifier.weight(1f), color = color, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** Round photo, or the initials of [name] on teal when there is no photo. */
@Composable
fun DzAvatar(
    url: String? = null,
    name: String? = null,
    size: Dp = 44.dp,
    modifier: Modifier = Modifier,
    photoUri: String? = null,
    avatarUrl: String? = null,
    initialsFrom: String? = null,
) {
    val image = url ?: photoUri ?: avatarUrl
    val initials = (name ?: initialsFrom).orEmpty().trim().split(" ").filter { it.isNotBlank() }
        .take(2).joinToString("") { it.first().uppercase() }.ifEmpty { "?" }
    Box(modifier.size(size).clip(CircleShape).background(DzTealContainer), contentAlignment = Alignment.Center) {
        if (isRealImage(image)) {
            DzRemoteImage(image, Modifier.fillMaxSize())
        } else {
            Text(initials, color = DzTeal, fontWeight = FontWeight.Bold, fontSize = (size.value * 0.38f).sp)
        }
    }
}

/** Error text with a Retry button when [onRetry] is given. */
@Composable
fun DzErrorState(
    message: String,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(Icons.Default.ErrorOutline, null, Modifier.size(40.dp), tint = DzRed)
        Text(message, color = DzNavy, textAlign = TextAlign.Center, fontSize = 14.sp)
        if (onRetry != null) DzButton(L.retry, onRetry, outlined = true)
    }
}

/** Same as the other DzErrorState, for calls that pass the retry handler second. */
@Composable
fun DzErrorState(message: String, onRetry: () -> Unit) = DzErrorState(message, Modifier, onRetry)

/** Centred spinner with an optional caption. */
@Composable
fun DzLoadingBox(
    modifier: Modifier = Modifier,
    message: String? = null,
    text: String? = null,
    label: String? = null,
) {
    Column(
        modifier = modifier.fillMaxWidth().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        CircularProgressIndicator(color = DzTeal, strokeWidth = 3.dp)
        val caption = message ?: text ?: label
        if (caption != null) Text(caption, color = DzMuted, fontSize = 13.sp)
    }
}

/** Empty-list placeholder: icon, bold title and an optional grey line. */
@Composable
fun DzEmptyState(
    title: String = "",
    message: String? = null,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    body: String? = null,
    subtitle: String? = null,
) {
    val lines = listOfNotNull(title.takeIf { it.isNotBlank() }, message, body, subtitle)
    Column(
        modifier = modifier.fillMaxWidth().padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon ?: Icons.Default.Inbox, null, Modifier.size(48.dp), tint = DzMuted.copy(alpha = 0.6f))
        lines.forEachIndexed { i, line ->
            Text(
                line, textAlign = TextAlign.Center,
                color = if (i == 0) DzNavy else DzMuted,
                fontSize = if (i == 0) 15.sp else 13.sp,
                fontWeight = if (i == 0) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}

/** Same as the other DzEmptyState, for calls that pass the icon first. */
@Composable
fun DzEmptyState(emptyIcon: ImageVector, emptyTitle: String, message: String? = null, modifier: Modifier = Modifier) =
    DzEmptyState(emptyTitle, message, modifier, emptyIcon)

/**
 * Read-only field that opens a bottom sheet of [options]; the sheet rows are [ItemsContent]. A
 * search box is shown when [searchable], and a clear row when [onClear] is given.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> DzSelect(
    label: String,
    options: List<T> = emptyList(),
    selected: T? = null,
    onSelect: (T) -> Unit = {},
    optionLabel: ((T) -> String)? = null,
    modifier: Modifier = Modifier,
    placeholder: String? = null,
    required: Boolean = false,
    enabled: Boolean = true,
    error: String? = null,
    searchable: Boolean = false,
    searchPlaceholder: String? = null,
    onClear: (() -> Unit)? = null,
    clearLabel: String? = null,
    items: List<T> = emptyList(),
    value: T? = null,
    itemLabel: ((T) -> String)? = null,
    labelOf: ((T) -> String)? = null,
    getLabel: ((T) -> String)? = null,
    labelFor: ((T) -> String)? = null,
    optionText: ((T) -> String)? = null,
    onSelected: (T) -> Unit = {},
    onChange: (T) -> Unit = {},
    onChanged: (T) -> Unit = {},
    onCleared: (() -> Unit)? = null,
    placeholderText: String? = null,
    isRequired: Boolean = false,
) {
    val all = options.ifEmpty { items }
    val current = selected ?: value
    val text: (T) -> String = optionLabel ?: itemLabel ?: labelOf ?: getLabel ?: labelFor ?: optionText ?: { it.toString() }
    val clear = onClear ?: onCleared
    val showSheet = remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedTextField(
            value = current?.let(text) ?: "",
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            readOnly = true,
            label = { Text(if (required || isRequired) "$label *" else label) },
            placeholder = (placeholder ?: placeholderText ?: clearLabel)?.let { { Text(it, color = DzMuted) } },
            trailingIcon = { Icon(Icons.Default.KeyboardArrowDown, null, tint = DzNavyHeader) },
            supportingText = error?.let { { Text(it, color = DzRed) } },
            isError = error != null,
            singleLine = true,
            shape = RoundedCornerShape(8.dp),
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = DzTeal, unfocusedBorderColor = DzBorderInput),
        )
        Box(Modifier.matchParentSize().clickable(enabled = enabled) { showSheet.value = true })
    }
    if (showSheet.value) {
        var query by remember { mutableStateOf("") }
        val shown = if (query.isBlank()) all else all.filter { text(it).contains(query.trim(), ignoreCase = true) }
        val pick: (T) -> Unit = { onSelect(it); onSelected(it); onChange(it); onChanged(it) }
        ModalBottomSheet(onDismissRequest = { showSheet.value = false }, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
            Column(Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(label, Modifier.weight(1f), color = DzNavy, fontWeight = FontWeight.Bold, fontSize = 17.sp)
                    TextButton(onClick = { showSheet.value = false }, content = ComposableSingletonsComponents.cancelText)
                }
                if (searchable || all.size > 12) {
                    DzSearchField(query, { query = it }, placeholder = searchPlaceholder ?: L.search)
                    Spacer(Modifier.height(8.dp))
                }
                if (clear != null) {
                    Text(
                        clearLabel ?: placeholder ?: "—",
                        Modifier.fillMaxWidth().clickable { clear(); showSheet.value = false }.padding(12.dp),
                        color = DzMuted,
                    )
                }
                LazyColumn(Modifier.heightIn(max = 480.dp)) {
                    items(shown.size, contentType = ItemsContentType(ItemsKeyDefault, shown)) {
                        ItemsContent<T?>(shown, current, { v -> v?.let(pick) }, showSheet, { v -> v?.let(text).orEmpty() })(this, it)
                    }
                }
            }
        }
    }
}

/** Whole-number field with − and + buttons, kept within [min]..[max]. */
@Composable
fun DzNumberInput(
    label: String,
    value: Int,
    onValueChange: (Int) -> Unit = {},
    min: Int = 0,
    max: Int = Int.MAX_VALUE,
    modifier: Modifier = Modifier,
    required: Boolean = false,
    onChange: (Int) -> Unit = {},
) {
    val set: (Int) -> Unit = { n -> n.coerceIn(min, max).let { onValueChange(it); onChange(it) } }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = { set(value - 1) }, enabled = value > min, content = ComposableSingletonsComponents.decreaseIcon)
        DzInput(
            value = value.toString(),
            onValueChange = { t -> t.filter(Char::isDigit).toIntOrNull()?.let(set) },
            label = label,
            required = required,
            keyboardType = KeyboardType.Number,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = { set(value + 1) }, enabled = value < max, content = ComposableSingletonsComponents.increaseIcon)
    }
}

/** Server image (relative paths are resolved against the API base), loaded by Coil. */
@Composable
fun DzRemoteImage(
    url: String? = null,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop,
    model: String? = null,
) {
    val src = (model ?: url)?.takeIf { it.isNotBlank() }?.let(ApiConfig::resolveUrl)
    AsyncImage(model = src, contentDescription = null, modifier = modifier, contentScale = contentScale)
}

/** True for a usable image address: not blank and not a default placeholder picture. */
fun isRealImage(url: String?): Boolean =
    !url.isNullOrBlank() && !url.contains("default", ignoreCase = true) && !url.contains("placeholder", ignoreCase = true)
