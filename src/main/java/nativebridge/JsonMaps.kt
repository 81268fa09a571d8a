package nativebridge

import org.json.JSONArray
import org.json.JSONObject

/**
 * Nested objects become maps and arrays become lists; JSON nulls are left out.
 */
fun JSONObject.toMap(): Map<String, Any> =
    keys().asSequence().mapNotNull { key -> toPlain(get(key))?.let { key to it } }.toMap()

private fun toPlain(value: Any?): Any? = when (value) {
    is JSONObject -> value.toMap()
    is JSONArray -> (0 until value.length()).mapNotNull { toPlain(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
}
