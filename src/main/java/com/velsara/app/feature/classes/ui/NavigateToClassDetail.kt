/*
 * Binds a navigation callback and one class item into a no-argument action that opens that class's
 * detail route.
 */
package com.velsara.app.feature.classes.ui

import com.velsara.app.core.navigation.AppRoute
import com.velsara.app.feature.classes.data.ClassItem

private class NavigateToClassDetail(
    private val onNavigate: (AppRoute) -> Unit,
    private val item: ClassItem,
) : () -> Unit {
    override fun invoke() {
        onNavigate(AppRoute.ClassDetail(item.classId))
    }
}
