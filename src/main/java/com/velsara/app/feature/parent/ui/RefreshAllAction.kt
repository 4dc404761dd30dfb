/*
 * Exposes the store's refreshAll as a plain no-argument function object by delegation.
 */
package com.velsara.app.feature.parent.ui

private class RefreshAllAction(private val store: ParentPortalStore) : () -> Unit by store::refreshAll
