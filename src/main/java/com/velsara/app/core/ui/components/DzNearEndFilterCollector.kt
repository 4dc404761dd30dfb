/*
 * Forwards each true value to the downstream collector and drops false ones, as DzNearEndFilter
 * uses it.
 */
package com.velsara.app.core.ui.components

import kotlinx.coroutines.flow.FlowCollector

class DzNearEndFilterCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) downstream.emit(value)
    }
}
