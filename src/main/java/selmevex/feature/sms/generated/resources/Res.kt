package selmevex.feature.sms.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * Paths are relative to this module's folder, e.g. "files/a.bin" reads
   * composeResources/selmevex.feature.sms.generated.resources/files/a.bin; a leading slash
   * doubles the separator.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selmevex.feature.sms.generated.resources/$path")

  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      getResourceUri("composeResources/selmevex.feature.sms.generated.resources/$path")
}
