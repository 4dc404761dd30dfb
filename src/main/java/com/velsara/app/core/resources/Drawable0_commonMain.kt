/*
 * Defines the dz_logo drawable and registers it in the map behind allDrawableResources.
 */
package com.velsara.app.core.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // The key is the bare name, while the id built in init_dz_logo carries the "drawable:" prefix.
  map.put("dz_logo", CommonMainDrawable0.dz_logo)
}

public val Res.drawable.dz_logo: DrawableResource
  get() = CommonMainDrawable0.dz_logo

internal fun init_dz_logo(): DrawableResource = DrawableResource(
  "drawable:dz_logo",
  setOf(
    ResourceItem(setOf(), "composeResources/com.velsara.app.core.resources/drawable/dz_logo.png", -1, -1),
  )
)
