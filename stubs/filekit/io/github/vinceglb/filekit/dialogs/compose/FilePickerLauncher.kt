// Stands in for FileKit (io.github.vinceglb:filekit-dialogs-compose), which has no Android build on the
// registry. The picker runs on androidx.activity's GetContent / GetMultipleContents (mime wildcards) and
// OpenDocument / OpenMultipleDocuments (extension filters).
package io.github.vinceglb.filekit.dialogs.compose

import android.webkit.MimeTypeMap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.dialogs.FileKitMode
import io.github.vinceglb.filekit.dialogs.FileKitType

class PickerResultLauncher internal constructor(private val onLaunch: () -> Unit) {
    fun launch() = onLaunch()
}

@Suppress("UNCHECKED_CAST")
@Composable
fun <PickerResult> rememberFilePickerLauncher(
    type: FileKitType = FileKitType.File(),
    mode: FileKitMode<PickerResult>,
    onResult: (PickerResult) -> Unit,
): PickerResultLauncher {
    val deliver by rememberUpdatedState(onResult)
    val multiple = mode is FileKitMode.Multiple
    val extensions = (type as? FileKitType.File)?.extensions.orEmpty()
    if (extensions.isEmpty()) {
        val mime = when (type) {
            FileKitType.Image -> "image/*"
            FileKitType.Video -> "video/*"
            is FileKitType.File -> "*/*"
        }
        return if (multiple) {
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
                deliver(uris.map(::PlatformFile).ifEmpty { null } as PickerResult)
            }
            remember(launcher, mime) { PickerResultLauncher { launcher.launch(mime) } }
        } else {
            val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                deliver(uri?.let(::PlatformFile) as PickerResult)
            }
            remember(launcher, mime) { PickerResultLauncher { launcher.launch(mime) } }
        }
    }
    val mimes = extensions.map { MimeTypeMap.getSingleton().getMimeTypeFromExtension(it.lowercase()) ?: "*/*" }
        .distinct().toTypedArray()
    return if (multiple) {
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
            deliver(uris.map(::PlatformFile).ifEmpty { null } as PickerResult)
        }
        remember(launcher, extensions) { PickerResultLauncher { launcher.launch(mimes) } }
    } else {
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            deliver(uri?.let(::PlatformFile) as PickerResult)
        }
        remember(launcher, extensions) { PickerResultLauncher { launcher.launch(mimes) } }
    }
}
