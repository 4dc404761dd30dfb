package selmevex.feature.reports.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Built on first read and then shared by every call. Kotlin's default lazy locks that first build,
 * so threads racing on it get one map.
 */
private val allDrawableResourcesDelegate: Lazy<Map<String, DrawableResource>> = lazy {
  mutableMapOf<String, DrawableResource>()
}

/**
 * This property field contains all resources from the resources/drawable directory
 * associated with its resource type.
 */
@ExperimentalResourceApi
public actual val Res.allDrawableResources: Map<String, DrawableResource>
    get() = allDrawableResourcesDelegate.value

/**
 * Private and typed as read-only Map, so nothing outside this file can add keys. It stays empty,
 * and any lookup by name returns null.
 */
private val allStringResourcesDelegate: Lazy<Map<String, StringResource>> = lazy {
  mutableMapOf<String, StringResource>()
}

/**
 * This property field contains all resources from the resources/string directory
 * associated with its resource type.
 */
@ExperimentalResourceApi
public actual val Res.allStringResources: Map<String, StringResource>
    get() = allStringResourcesDelegate.value

/**
 * The getter returns this same empty instance on every call. Iterating over it yields no entries.
 */
private val allStringArrayResourcesDelegate: Lazy<Map<String, StringArrayResource>> = lazy {
  mutableMapOf<String, StringArrayResource>()
}

/**
 * This property field contains all resources from the resources/array directory
 * associated with its resource type.
 */
@ExperimentalResourceApi
public actual val Res.allStringArrayResources: Map<String, StringArrayResource>
    get() = allStringArrayResourcesDelegate.value

/**
 * Empty at creation with no writer in this file, so a caller's containsKey check is false for any
 * key.
 */
private val allPluralStringResourcesDelegate: Lazy<Map<String, PluralStringResource>> = lazy {
  mutableMapOf<String, PluralStringResource>()
}

/**
 * This property field contains all resources from the resources/plurals directory
 * associated with its resource type.
 */
@ExperimentalResourceApi
public actual val Res.allPluralStringResources: Map<String, PluralStringResource>
    get() = allPluralStringResourcesDelegate.value

/**
 * Same pattern as the other collectors: one lazy, empty, read-only view for the font map.
 */
private val allFontResourcesDelegate: Lazy<Map<String, FontResource>> = lazy {
  mutableMapOf<String, FontResource>()
}

/**
 * This property field contains all resources from the resources/font directory
 * associated with its resource type.
 */
@ExperimentalResourceApi
public actual val Res.allFontResources: Map<String, FontResource>
    get() = allFontResourcesDelegate.value
