package com.velsara.app.core.resources

/**
 * The root of the core module's Compose resource accessors; the files under
 * composeResources/com.velsara.app.core.resources/ in the assets.
 */
object Res {
  object drawable
  object string
  object font
  object plurals
  object array
}
