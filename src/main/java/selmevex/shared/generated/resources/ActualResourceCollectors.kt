/*
 * Gives name-keyed access to this package's drawable, string, string array, plural and font
 * resources through extension properties on Res. Each one is backed by a private Lazy that creates
 * an empty mutable map on first access. It then keeps returning that map.
 */
package selmevex.shared.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi

private val allDrawableResourcesDelegate: Lazy<MutableMap<String, org.jetbrains.compose.resources.DrawableResource>> = lazy {  mutableMapOf() }

@ExperimentalResourceApi
public actual val Res.allDrawableResources: Map<String, org.jetbrains.compose.resources.DrawableResource> by allDrawableResourcesDelegate

private val allStringResourcesDelegate: Lazy<MutableMap<String, org.jetbrains.compose.resources.StringResource>> = lazy {  mutableMapOf() }

@ExperimentalResourceApi
public actual val Res.allStringResources: Map<String, org.jetbrains.compose.resources.StringResource> by allStringResourcesDelegate

private val allStringArrayResourcesDelegate: Lazy<MutableMap<String, org.jetbrains.compose.resources.StringArrayResource>> = lazy {  mutableMapOf() }

@ExperimentalResourceApi
public actual val Res.allStringArrayResources: Map<String, org.jetbrains.compose.resources.StringArrayResource> by allStringArrayResourcesDelegate

private val allPluralStringResourcesDelegate: Lazy<MutableMap<String, org.jetbrains.compose.resources.PluralStringResource>> = lazy {  mutableMapOf() }

@ExperimentalResourceApi
public actual val Res.allPluralStringResources: Map<String, org.jetbrains.compose.resources.PluralStringResource> by
    allPluralStringResourcesDelegate

/**
 * The font delegate follows the same pattern as the other four, so each resource kind has its own
 * separate map.
 */
private val allFontResourcesDelegate: Lazy<MutableMap<String, org.jetbrains.compose.resources.FontResource>> = lazy {  mutableMapOf() }

@ExperimentalResourceApi
public actual val Res.allFontResources: Map<String, org.jetbrains.compose.resources.FontResource> by allFontResourcesDelegate
