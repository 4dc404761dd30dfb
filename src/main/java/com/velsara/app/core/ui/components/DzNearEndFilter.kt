package com.velsara.app.core.ui.components

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Yakınlık bayrağının yalnızca `true` (sona yaklaşıldı) anlarını başka bir [FlowCollector]'a iletir.
 */
class DzNearEndFilter(private val upstream: Flow<Boolean>) : Flow<Boolean> {
    /**
     * Each collect starts a new collection of upstream, wrapped so that only true values reach the
     * collector.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(DzNearEndFilterCollector(collector))
    }
}
