/*
 * Keeps the teacher profile screen's two fixed list items, the screen title and the language card,
 * each stored once as a lazy-item lambda.
 */
package com.velsara.app.feature.teacher.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.portal.PortalLanguageCard
import com.velsara.app.core.ui.portal.PpScreenTitle

internal object ComposableSingletonsTeacherProfileScreen {
    internal val profileTitleItem: @Composable (LazyItemScope.() -> Unit) = {
        PpScreenTitle(L.navProfile)
    }

    internal val languageCardItem: @Composable (LazyItemScope.() -> Unit) = {
        PortalLanguageCard()
    }
}
