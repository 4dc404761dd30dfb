/*
 * Four alert kinds, from informational to error, with no attached behaviour.
 */
package com.velsara.app.core.ui.components

enum class AlertType { INFO, SUCCESS, WARNING, ERROR }
