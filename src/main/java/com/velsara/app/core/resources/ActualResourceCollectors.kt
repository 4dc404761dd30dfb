/*
 * Provides lookup maps from a resource name to its Compose resource object for drawables, strings,
 * string arrays, plurals and fonts, each read through an extension property on Res. Each map is
 * built lazily on first access and then shared. Only the drawable map is filled, by
 * _collectCommonMainDrawable0Resources; the others stay empty.
 */
package com.velsara.app.core.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@OptIn(InternalResourceApi::class)
private val drawableResourcesMap: Map<String, DrawableResource> by lazy {
    // The entries are added once inside also, and the map is then exposed only as a read-only Map,
    // so callers cannot add entries.
    mutableMapOf<String, DrawableResource>().also {
        _collectCommonMainDrawable0Resources(it)
    }
}
/**
 * Nothing is ever added here, so allStringResources returns an empty map; the same holds for the
 * three maps below.
 */
private val stringResourcesMap: Map<String, StringResource> by lazy {
    mutableMapOf<String, StringResource>()
}
private val stringArrayResourcesMap: Map<String, StringArrayResource> by lazy {
    mutableMapOf<String, StringArrayResource>()
}
private val pluralStringResourcesMap: Map<String, PluralStringResource> by lazy {
    mutableMapOf<String, PluralStringResource>()
}
private val fontResourcesMap: Map<String, FontResource> by lazy {
    mutableMapOf<String, FontResource>()
}
@ExperimentalResourceApi
val Res.allDrawableResources: Map<String, DrawableResource> get() = drawableResourcesMap
@ExperimentalResourceApi
val Res.allStringResources: Map<String, StringResource> get() = stringResourcesMap
@ExperimentalResourceApi
val Res.allStringArrayResources: Map<String, StringArrayResource> get() = stringArrayResourcesMap
@ExperimentalResourceApi
val Res.allPluralStringResources: Map<String, PluralStringResource> get() = pluralStringResourcesMap
@ExperimentalResourceApi
val Res.allFontResources: Map<String, FontResource> get() = fontResourcesMap
