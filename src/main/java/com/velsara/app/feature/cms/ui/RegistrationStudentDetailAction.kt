/*
 * Builds a click callback that navigates to the student detail route for the given id.
 */
package com.velsara.app.feature.cms.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.velsara.app.core.navigation.AppRoute

/**
 * Keyed on sid; the StudentDetail route is built on each click, not during composition.
 */
@Composable
internal fun RegistrationStudentDetailAction(sid: Int, onNavigate: (AppRoute) -> Unit): () -> Unit = remember(sid) { { onNavigate(AppRoute.StudentDetail(sid)) } }
