/*
 * Keeps one lazily created, String-keyed map for each resource kind (drawable, string, string
 * array, plural, font) and exposes each through a read-only extension property on this package's
 * Res object. Each map starts empty and is built only on its first read, after which the same
 * instance is returned. The backing delegates are private, so other code reaches them only through
 * the Map-typed getters.
 */
package selmevex.feature.dashboard.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * kotlin.lazy uses synchronized mode by default, so concurrent first reads still create a single
 * map.
 */
private val allDrawableResourcesDelegate: kotlin.Lazy<MutableMap<String, org.jetbrains.compose.resources.DrawableResource>> =
    kotlin.lazy {
  mutableMapOf<String, org.jetbrains.compose.resources.DrawableResource>()
}

/**
 * Declared as Map, not MutableMap, so callers of this getter cannot add or remove entries.
 */
@ExperimentalResourceApi
public val Res.allDrawableResources: Map<String, DrawableResource>
  get() = allDrawableResourcesDelegate.value

private val allStringResourcesDelegate: kotlin.Lazy<MutableMap<String, org.jetbrains.compose.resources.StringResource>> =
    kotlin.lazy {
  mutableMapOf<String, org.jetbrains.compose.resources.StringResource>()
}

@ExperimentalResourceApi
public val Res.allStringResources: Map<String, StringResource>
  get() = allStringResourcesDelegate.value

private val allStringArrayResourcesDelegate: kotlin.Lazy<MutableMap<String, org.jetbrains.compose.resources.StringArrayResource>> =
    kotlin.lazy {
  mutableMapOf<String, org.jetbrains.compose.resources.StringArrayResource>()
}

@ExperimentalResourceApi
public val Res.allStringArrayResources: Map<String, StringArrayResource>
  get() = allStringArrayResourcesDelegate.value

private val allPluralStringResourcesDelegate: kotlin.Lazy<MutableMap<String,
    org.jetbrains.compose.resources.PluralStringResource>> = kotlin.lazy {
  mutableMapOf<String, org.jetbrains.compose.resources.PluralStringResource>()
}

@ExperimentalResourceApi
public val Res.allPluralStringResources: Map<String, PluralStringResource>
  get() = allPluralStringResourcesDelegate.value

private val allFontResourcesDelegate: kotlin.Lazy<MutableMap<String, org.jetbrains.compose.resources.FontResource>> =
    kotlin.lazy {
  mutableMapOf<String, org.jetbrains.compose.resources.FontResource>()
}

/**
 * Each read goes through Lazy.value, which never rebuilds the map once it exists.
 */
@ExperimentalResourceApi
public val Res.allFontResources: Map<String, FontResource>
  get() = allFontResourcesDelegate.value
