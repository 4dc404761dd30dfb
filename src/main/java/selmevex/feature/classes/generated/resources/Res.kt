package selmevex.feature.classes.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  /**
   * The path goes after this package's folder, so "files/a.bin" reads
   * composeResources/selmevex.feature.classes.generated.resources/files/a.bin. Starting it
   * with a slash would double the separator.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selmevex.feature.classes.generated.resources/$path")

  /**
   * Shares the prefix with readBytes, so both point a given path at one file.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/selmevex.feature.classes.generated.resources/$path")

  internal object drawable
  internal object string
  internal object font
  internal object plurals
  internal object array
}
