package app.json

import app.http.ConverterRegistry
import app.http.registerFormat
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

private val defaultJson = Json { configureJson(this) }

private fun configureJson(json: JsonBuilder) {
    json.isLenient = true
    json.ignoreUnknownKeys = true
    json.allowSpecialFloatingPointValues = true
    json.coerceInputValues = true
    json.prettyPrint = false
    json.encodeDefaults = false
}

fun ConverterRegistry.registerJson(
    json: Json = defaultJson,
    contentType: ContentType = ContentType.Application.Json,
) {
    this.registerFormat(contentType, json)
}
