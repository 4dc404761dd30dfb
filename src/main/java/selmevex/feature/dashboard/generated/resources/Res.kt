package selmevex.feature.dashboard.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi

@OptIn(ExperimentalResourceApi::class, InternalResourceApi::class)
public object Res {
  public object drawable

  public object string

  public object array

  public object plurals

  public object font

  /**
   * The path is relative to this module's folder: "files/a.bin" reads
   * composeResources/selmevex.feature.dashboard.generated.resources/files/a.bin, so equal
   * paths in other modules don't collide.
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      org.jetbrains.compose.resources.readResourceBytes("composeResources/selmevex.feature.dashboard.generated.resources/$path")

  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      org.jetbrains.compose.resources.getResourceUri("composeResources/selmevex.feature.dashboard.generated.resources/$path")
}
