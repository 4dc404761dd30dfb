package com.velsara.app.feature.references.data

import kotlinx.serialization.Serializable

/** ផ្នែក Master: Branches */
@Serializable
data class BranchRef(
    val id: Int = 0,
    val code: String? = null,
    val name: String = "",
    val roomTotal: Int = 0,
)
