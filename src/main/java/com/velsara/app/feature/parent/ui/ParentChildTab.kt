/*
 * Defines the four values of a file-private tab enum.
 */
package com.velsara.app.feature.parent.ui

private enum class ParentChildTab { ACADEMIC, INVOICES, DCOIN, SPENDING }
