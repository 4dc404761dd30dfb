package com.velsara.app.core.files

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.readBytes
import io.github.vinceglb.filekit.size
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType
import io.github.vinceglb.filekit.dialogs.compose.rememberFilePickerLauncher
import kotlinx.coroutines.launch

private fun DzPickType.toFileKit(): FileKitType = when (this) {
    DzPickType.IMAGE -> FileKitType.Image
    DzPickType.VIDEO -> FileKitType.Video
    // The filter matches by the "xml" extension only, not by content.
    DzPickType.XML -> FileKitType.File(listOf("xml"))
    // An empty extension list is used for any file.
    DzPickType.ANY -> FileKitType.File()
}

/**
 * Returns a callback that opens a **single-file** picker of [type]. On result, reads the bytes
 * (suspending) and delivers a [PickedFile] to [onPicked]. Cancellation delivers nothing.
 */
@Composable
fun rememberSingleFilePicker(type: DzPickType, onPicked: (PickedFile) -> Unit): () -> Unit {
    val scope = rememberCoroutineScope()
    val launcher = rememberFilePickerLauncher(
        type = type.toFileKit(),
        mode = FileKitMode.Single,
        onResult = remember(scope, onPicked) {
            { file: PlatformFile? ->
                if (file != null) {
                    // Reading the bytes suspends, so it runs in the composition's scope. If this
                    // composable leaves composition before the read finishes, the scope is
                    // cancelled and onPicked is never called.
                    scope.launch {
                        onPicked(PickedFile(file.name, file.readBytes()))
                    }
                }
            }
        },
    )
    // Keyed on the launcher, so callers get the same callback until the launcher changes.
    return remember(launcher) { { launcher.launch() } }
}

/** Multi-file variant of [rememberSingleFilePicker]. */
@Composable
fun rememberMultiFilePicker(type: DzPickType, onPicked: (List<PickedFile>) -> Unit): () -> Unit {
    val scope = rememberCoroutineScope()
    val launcher = rememberFilePickerLauncher(
        type = type.toFileKit(),
        mode = FileKitMode.Multiple(),
        onResult = remember(scope, onPicked) {
            { files: List<PlatformFile>? ->
                if (!files.isNullOrEmpty()) {
                    scope.launch {
                        // Every file is read before onPicked runs, so the caller gets one list or
                        // nothing. If any read throws, no file is delivered.
                        onPicked(files.map { PickedFile(it.name, it.readBytes()) })
                    }
                }
            }
        },
    )
    return remember(launcher) { { launcher.launch() } }
}

/**
 * Lazy variant: hands over the [PlatformFile] **without** reading its bytes, so callers can
 * read it themselves instead of loading the whole file up front. Cancellation delivers nothing.
 */
@Composable
fun rememberPlatformFilePicker(type: DzPickType, onPicked: (PlatformFile) -> Unit): () -> Unit {
    // No bytes are read here, so no coroutine scope is needed and onPicked runs directly from the
    // result callback.
    val launcher = rememberFilePickerLauncher(
        type = type.toFileKit(),
        mode = FileKitMode.Single,
        onResult = remember(onPicked) {
            { file: PlatformFile? ->
                if (file != null) {
                    // Just hand over the handle; reading the bytes is left to the caller.
                    onPicked(file)
                }
            }
        },
    )
    return remember(launcher) { { launcher.launch() } }
}

/** Byte size of a [PlatformFile]. */
fun PlatformFile.sizeBytes(): Long = size()
