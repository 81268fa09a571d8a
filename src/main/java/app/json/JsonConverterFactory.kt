package app.json

import app.http.ConverterFactory
import app.http.Converter
import app.http.ValueSerializer
import kotlinx.serialization.json.Json

class JsonConverterFactory : ConverterFactory {
    override fun createConverter(format: ValueSerializer): Converter? {
        if (format !is Json) {
            return null
        }

        return JsonConverter(format)
    }
}
