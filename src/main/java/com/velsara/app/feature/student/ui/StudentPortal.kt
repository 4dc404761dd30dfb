package com.velsara.app.feature.student.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Toll
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.velsara.app.core.i18n.L
import com.velsara.app.core.navigation.AppRoute

/** The student portal's routes, opened from its bottom bar after its three tabs. */
val studentPortalRoutes: List<AppRoute> = listOf(AppRoute.StudentEvents, AppRoute.StudentSummerCamp, AppRoute.StudentProfile)

/**
 * The student portal's bottom bar: Study, Dcoin and Market are tabs (they have no routes, [tab] is
 * 0, 1 or 2), then events, summer camp and profile open their routes. A tab is marked while no
 * route of the portal is open.
 */
@Composable
fun StudentPortalBar(route: AppRoute, tab: Int, onTab: (Int) -> Unit, onRoute: (AppRoute) -> Unit) {
    val tabs = listOf<Pair<String, ImageVector>>(L.myCourses to Icons.Filled.School, L.navDcoin to Icons.Filled.Toll, L.navMarket to Icons.Filled.ShoppingCart)
    val routes = listOf<Pair<String, ImageVector>>(L.studentEvents to Icons.Filled.Event, L.summerCamp to Icons.Filled.WbSunny, L.navProfile to Icons.Filled.Person)
    NavigationBar {
        tabs.forEachIndexed { i, (title, icon) ->
            NavigationBarItem(
                selected = route !in studentPortalRoutes && tab == i,
                onClick = { onTab(i) },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(title, fontSize = 10.sp, letterSpacing = 0.sp, lineHeight = 12.sp, textAlign = TextAlign.Center) },
            )
        }
        studentPortalRoutes.forEachIndexed { i, r ->
            NavigationBarItem(
                selected = route == r,
                onClick = { onRoute(r) },
                icon = { Icon(routes[i].second, contentDescription = null) },
                label = { Text(routes[i].first, fontSize = 10.sp, letterSpacing = 0.sp, lineHeight = 12.sp, textAlign = TextAlign.Center) },
            )
        }
    }
}

/** The portal tab that shows while none of its routes is open. */
@Composable
fun StudentPortalTab(store: StudentPortalStore, tab: Int) {
    when (tab) {
        1 -> StudentDcoinScreen(store)
        2 -> StudentMarketScreen(store)
        else -> StudentStudyScreen(store)
    }
}
