package selmevex.feature.cms.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(ExperimentalResourceApi::class)
internal object Res {
  /**
   * The path is joined after this package's folder, so "files/a.bin" reads
   * composeResources/selmevex.feature.cms.generated.resources/files/a.bin. A leading slash
   * would give a double slash.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selmevex.feature.cms.generated.resources/$path")

  /**
   * Uses the same prefix as readBytes, so both resolve a given path to one file.
   */
  @ExperimentalResourceApi
  @OptIn(InternalResourceApi::class)
  fun getUri(path: String): String =
      getResourceUri("composeResources/selmevex.feature.cms.generated.resources/$path")

  internal object drawable
  internal object string
  internal object font
  internal object plurals
  internal object array
}
