/*
 * Gives this module one entry point to its packaged resources: nested objects serve as per-kind
 * namespaces, and two functions put this module's folder prefix before a relative path, then ask
 * the library for that file's bytes or URI.
 */
package selmevex.feature.references.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.readResourceBytes
import org.jetbrains.compose.resources.getResourceUri

@OptIn(InternalResourceApi::class)
public object Res {
  /**
   * Empty, as are the four objects below, so no per-kind resource accessors exist here yet.
   */
  public object drawable {
  }
  public object string {
  }
  public object array {
  }
  public object plurals {
  }
  public object font {
  }

  /**
   * The path is appended after a slash, so pass it relative. For example, "files/a.bin" reads
   * "composeResources/selmevex.feature.references.generated.resources/files/a.bin".
   */
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/selmevex.feature.references.generated.resources/$path")

  /**
   * Builds its path with the same prefix as readBytes, so both resolve one file; unlike readBytes,
   * it is not suspending.
   */
  @ExperimentalResourceApi
  public fun getUri(path: String): String =
      getResourceUri("composeResources/selmevex.feature.references.generated.resources/$path")
}
