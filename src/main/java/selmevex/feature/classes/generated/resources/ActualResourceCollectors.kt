/*
 * Extension properties on Res give five String-keyed maps, one per resource kind: drawables,
 * strings, string arrays, plurals and fonts. lazy builds each map on first read and returns that
 * same instance afterwards.
 */
package selmevex.feature.classes.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

@ExperimentalResourceApi
internal val Res.allDrawableResources: Map<String, DrawableResource> by lazy {
  // The mutable map is typed as a read-only Map, so callers cannot add entries through this
  // property.
  mutableMapOf<String, DrawableResource>()
}

@ExperimentalResourceApi
internal val Res.allStringResources: Map<String, StringResource> by lazy {
  mutableMapOf<String, StringResource>(
  )
}

@ExperimentalResourceApi
internal val Res.allStringArrayResources: Map<String, StringArrayResource> by lazy {
  mutableMapOf<String, StringArrayResource>(
  )
}

@ExperimentalResourceApi
internal val Res.allPluralStringResources: Map<String, PluralStringResource> by lazy {
  mutableMapOf<String, PluralStringResource>(
  )
}

@ExperimentalResourceApi
internal val Res.allFontResources: Map<String, FontResource> by lazy {
  // This map has no entries, so every lookup such as get("x") returns null.
  mutableMapOf<String, FontResource>(
  )
}
