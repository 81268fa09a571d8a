/*
 * Registers kotlinx JSON for Ktor content negotiation, by default with a shared tolerant Json and
 * application/json.
 */
package app.json

import io.ktor.http.ContentType
import io.ktor.serialization.Configuration
import io.ktor.serialization.kotlinx.serialization
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

private val defaultJson = Json { configureJson(this) }

/**
 * Accepts loose syntax, unknown keys and NaN or Infinity, and turns nulls and unknown enum values
 * into defaults; output is compact and leaves out default-valued fields.
 */
private fun configureJson(json: JsonBuilder) {
    json.isLenient = true
    json.ignoreUnknownKeys = true
    json.allowSpecialFloatingPointValues = true
    json.coerceInputValues = true
    json.prettyPrint = false
    json.encodeDefaults = false
}

fun Configuration.registerJson(
    json: Json = defaultJson,
    contentType: ContentType = ContentType.Application.Json,
) {
    this.serialization(contentType, json)
}
