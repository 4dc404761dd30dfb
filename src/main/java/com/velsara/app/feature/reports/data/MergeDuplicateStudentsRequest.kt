/*
 * Serializable request body carrying primary and secondary student IDs and a flag for deleting the
 * secondary.
 */
package com.velsara.app.feature.reports.data

import kotlinx.serialization.Serializable

@Serializable
data class MergeDuplicateStudentsRequest(val primaryStudentId: Int, val secondaryStudentId: Int, val deleteSecondary: Boolean)
