/*
 * Supplies the JsonConverter as a Ktor serialization extension only for kotlinx Json formats; any
 * other format gets null, so this provider adds nothing.
 */
package app.json

import io.ktor.serialization.kotlinx.KotlinxSerializationExtension
import io.ktor.serialization.kotlinx.KotlinxSerializationExtensionProvider
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.json.Json

class JsonConverterFactory : KotlinxSerializationExtensionProvider {
    override fun extension(format: SerialFormat): KotlinxSerializationExtension? {
        if (format !is Json) {
            return null
        }

        return JsonConverter(format)
    }
}
