package com.velsara.app.core.ui.components

import kotlinx.coroutines.flow.FlowCollector

/**
 * Gelen her değerde [onLoadMore]'u tetikler; yalnızca `true` değerlerin gelmesi için
 * [DzNearEndFilter] ile birlikte kullanılır.
 */
inline fun DzNearEndCollector(crossinline onLoadMore: () -> Unit): FlowCollector<Boolean> =
    FlowCollector { onLoadMore() }
