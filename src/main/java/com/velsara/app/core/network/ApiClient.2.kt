package com.velsara.app.core.network

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Null when raw fails to parse, isn't a JSON object, or has no primitive "message".
 */
fun ApiClient.messageOf(raw: String): String? = try {
    val el = json.parseToJsonElement(raw) as? JsonObject
    (el?.get("message") as? JsonPrimitive)?.contentOrNull
} catch (_: Exception) {
    null
}
