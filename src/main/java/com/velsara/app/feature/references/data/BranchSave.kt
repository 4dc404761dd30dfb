/*
 * Serializable branch fields; unlike BranchRef, it has no id and no defaults.
 */
package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

@Serializable
data class BranchSave(val code: String, val name: String, val roomTotal: Int)
