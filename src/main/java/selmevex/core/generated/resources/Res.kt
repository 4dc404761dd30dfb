package selmevex.core.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  /**
   * The path is appended to this package's folder, so "files/a.bin" reads
   * composeResources/selmevex.core.generated.resources/files/a.bin. A leading slash would
   * yield a double slash.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selmevex.core.generated.resources/$path")

  /**
   * Uses the same prefix as readBytes, so both resolve a given path to one file.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/selmevex.core.generated.resources/$path")

  internal object drawable
  internal object string
  internal object font
  internal object plurals
  internal object array
}
