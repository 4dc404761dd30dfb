/*
 * Provides fixed composable lambdas for a parent dashboard: action icons, loading rows, and
 * empty-state rows for lazy list sections. Each empty state is built in two layers. A ColumnScope
 * text val draws a muted, centered message, and a matching LazyItemScope card val wraps it in
 * DzCard. DzCard's content lambda must therefore provide a ColumnScope receiver, because the text
 * vals are extensions on it. Nothing here holds state, and every value is created once at top
 * level.
 */
package com.velsara.app.feature.parent.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velsara.app.core.i18n.L
import com.velsara.app.core.ui.components.AlertType
import com.velsara.app.core.ui.components.DzAlert
import com.velsara.app.core.ui.components.DzCard
import com.velsara.app.core.ui.components.DzLoadingBox
import com.velsara.app.core.ui.components.DzSocialLinks
import com.velsara.app.core.ui.theme.dzMuted
import com.velsara.app.core.ui.theme.dzNavy
import com.velsara.app.core.ui.theme.dzTeal

internal val dashboardOpenSiteIcon: @Composable () -> Unit = {
    Icon(Icons.Default.OpenInBrowser, L.openSite, tint = dzTeal)
}

internal val changePasswordIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Key, L.changePassword, tint = dzNavy)
}

internal val dashboardRefreshIcon: @Composable () -> Unit = {
    Icon(Icons.Default.Refresh, L.refresh, tint = dzNavy)
}

/**
 * An info alert used as a list item. summerCampNoChildrenLinkedAlert is a separate val with the
 * same content, so changing one does not change the other.
 */
internal val dashboardNoChildrenLinkedAlert: @Composable LazyItemScope.() -> Unit = {
    DzAlert(message = L.noChildrenLinked, type = AlertType.INFO)
}

/**
 * The 36.dp vertical padding adds 72.dp of height around DzLoadingBox. TopStart alignment only has
 * a visible effect when the loading box is narrower than the full-width row.
 */
internal val loadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp),
        contentAlignment = Alignment.TopStart
    ) {
        DzLoadingBox(message = L.loading)
    }
}

/**
 * Because this is an extension on ColumnScope, it can only be called inside a Column-like slot,
 * such as the DzCard in noClassesCard. Full width combined with TextAlign.Center centers the
 * message across the card.
 */
internal val noClassesText: @Composable ColumnScope.() -> Unit = {
    Text(
        L.noClasses,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        color = dzMuted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

internal val noClassesCard: @Composable LazyItemScope.() -> Unit = {
    DzCard {
        noClassesText()
    }
}

/**
 * This uses the same layout as noClassesText, with L.noInvoices as the text. All four empty-state
 * text vals repeat their styling, so a style change has to be made in each one.
 */
internal val noInvoicesText: @Composable ColumnScope.() -> Unit = {
    Text(
        L.noInvoices,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        color = dzMuted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

internal val noInvoicesCard: @Composable LazyItemScope.() -> Unit = {
    DzCard {
        noInvoicesText()
    }
}

/**
 * L.noDcoinHistory is shown with the shared empty-state style, wrapped by noDcoinHistoryCard.
 */
internal val noDcoinHistoryText: @Composable ColumnScope.() -> Unit = {
    Text(
        L.noDcoinHistory,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        color = dzMuted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

internal val noDcoinHistoryCard: @Composable LazyItemScope.() -> Unit = {
    DzCard {
        noDcoinHistoryText()
    }
}

/**
 * This matches loadingItem exactly but is a separate instance, so editing one loading row leaves
 * the other unchanged.
 */
internal val secondLoadingItem: @Composable LazyItemScope.() -> Unit = {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 36.dp),
        contentAlignment = Alignment.TopStart
    ) {
        DzLoadingBox(message = L.loading)
    }
}

/**
 * This is the last empty-state text, using L.noSpending. Like the others, it needs a ColumnScope
 * receiver from its card.
 */
internal val noSpendingText: @Composable ColumnScope.() -> Unit = {
    Text(
        L.noSpending,
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        color = dzMuted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center
    )
}

internal val noSpendingCard: @Composable LazyItemScope.() -> Unit = {
    DzCard {
        noSpendingText()
    }
}

/**
 * A footer item. CenterHorizontally centers both the heading and DzSocialLinks, because neither is
 * given full width inside the column.
 */
internal val followUsColumn: @Composable LazyItemScope.() -> Unit = {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(top = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(L.followUs, color = dzMuted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        Spacer(Modifier.height(8.dp))
        // DzSocialLinks takes no arguments here, so what it shows is decided inside that
        // component.
        DzSocialLinks()
    }
}
