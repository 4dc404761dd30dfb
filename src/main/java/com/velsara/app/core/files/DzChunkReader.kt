/*
 * Streams a platform file to a callback in sequential chunks, passing each chunk's starting offset
 * and the file's total size.
 */
package com.velsara.app.core.files

import io.github.vinceglb.filekit.PlatformFile
import io.github.vinceglb.filekit.name
import io.github.vinceglb.filekit.size
import io.github.vinceglb.filekit.source
import kotlinx.io.buffered
import kotlinx.io.readByteArray

fun PlatformFile.displayName(): String = name

suspend fun readFileInChunks(
    file: PlatformFile,
    chunkSize: Int,
    onChunk: suspend (offset: Long, bytes: ByteArray, totalSize: Long) -> Unit,
) {
    val totalSize = file.size()
    file.source().buffered().use { source ->
        var offset = 0L
        while (offset < totalSize) {
            // The last chunk is cut to what remains: total 10 and chunk 4 give offsets 0, 4, 8
            // with sizes 4, 4, 2.
            val nextChunkSize = minOf(chunkSize.toLong(), totalSize - offset).toInt()
            val bytes = source.readByteArray(nextChunkSize)
            onChunk(offset, bytes, totalSize)
            offset += bytes.size
            // An empty read means no further progress is possible.
            if (bytes.isEmpty()) {
                break
            }
        }
    }
}
