/*
 * Pairs each numeric stage kind code, 0 through 2, with its label.
 */
package com.velsara.app.feature.references.data

val stageKinds = listOf(
    0 to "Esasy tapgyr",
    1 to "Lager / gysga kurs",
    2 to "Garaşylýanlar",
)
