/*
 * Holds the dz_logo drawable, created by init_dz_logo on first read.
 */
package com.velsara.app.core.resources

import org.jetbrains.compose.resources.DrawableResource

internal object CommonMainDrawable0 {
  public val dz_logo: DrawableResource by 
      lazy { init_dz_logo() }

}
