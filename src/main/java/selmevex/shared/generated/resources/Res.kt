/*
 * Maps relative resource paths onto this package's composeResources folder by prefixing them. It
 * then hands the full path to the Compose resources library, either to load bytes or to produce a
 * URI.
 */
package selmevex.shared.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi

public object Res {
    /**
     * The prefix keeps this module's files apart from other modules': "img/a.png" reads
     * composeResources/selmevex.shared.generated.resources/img/a.png.
     */
    @ExperimentalResourceApi
    public suspend fun readBytes(path: String): ByteArray =
        org.jetbrains.compose.resources.readResourceBytes(
            path = "composeResources/selmevex.shared.generated.resources/$path"
        )

    @ExperimentalResourceApi
    public fun getUri(path: String): String =
        org.jetbrains.compose.resources.getResourceUri(
            "composeResources/selmevex.shared.generated.resources/$path"
        )

    public object array

    public object drawable
    public object font

    public object plurals

    public object string
}
