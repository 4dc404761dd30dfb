/*
 * Provides the actual definitions of five Res extension properties that map keys to drawable,
 * string, string-array, plural and font resources. Each one reads through a private lazy holder,
 * so its map is created on the first access and the same instance is returned on every later one.
 */
package selmevex.feature.sms.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Default lazy is synchronized, so concurrent first reads still create only one map; the map
 * starts empty and this file adds no entries.
 */
private val allDrawableResourcesDelegate = lazy { mutableMapOf<String, DrawableResource>() }
private val allStringResourcesDelegate = lazy { mutableMapOf<String, StringResource>() }
private val allStringArrayResourcesDelegate = lazy { mutableMapOf<String, StringArrayResource>() }
private val allPluralStringResourcesDelegate = lazy { mutableMapOf<String, PluralStringResource>() }
private val allFontResourcesDelegate = lazy { mutableMapOf<String, FontResource>() }

@ExperimentalResourceApi
actual val Res.allDrawableResources: Map<String, DrawableResource> by allDrawableResourcesDelegate

@ExperimentalResourceApi
actual val Res.allStringResources: Map<String, StringResource> by allStringResourcesDelegate

@ExperimentalResourceApi
actual val Res.allStringArrayResources: Map<String, StringArrayResource> by allStringArrayResourcesDelegate

@ExperimentalResourceApi
actual val Res.allPluralStringResources: Map<String, PluralStringResource> by allPluralStringResourcesDelegate

@ExperimentalResourceApi
actual val Res.allFontResources: Map<String, FontResource> by allFontResourcesDelegate
