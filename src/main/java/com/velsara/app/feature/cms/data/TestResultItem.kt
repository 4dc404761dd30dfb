/*
 * Serializable record of one test result; every field has a default, so decoding tolerates absent
 * keys and yields zero or null.
 */
package com.velsara.app.feature.cms.data

import kotlinx.serialization.Serializable

@Serializable
data class TestResultItem(
    val id:        Int     = 0,
    val name:      String? = null,
    val contact:   String? = null,
    val score:     Int     = 0,
    val total:     Int     = 0,
    val level:     String? = null,
    val createdAt: String? = null,
)
