package com.velsara.app.feature.students.data

import kotlinx.serialization.Serializable

/** A student's contract state, from the classes the student is enrolled in: none, an active one, or only ended ones. */
@Serializable
enum class ContractStatus { NONE, ACTIVE, EXPIRED }
