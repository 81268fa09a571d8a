package app.http

import io.ktor.http.ContentType
import io.ktor.serialization.Configuration
import io.ktor.serialization.kotlinx.KotlinxSerializationExtension
import io.ktor.serialization.kotlinx.serialization
import io.ktor.serialization.kotlinx.serializerForTypeInfo
import io.ktor.util.reflect.TypeInfo
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.StringFormat
import kotlinx.serialization.modules.SerializersModule

typealias ValueSerializer = SerialFormat

typealias Converter = KotlinxSerializationExtension

typealias ConverterRegistry = Configuration

typealias HttpResponse = io.ktor.client.statement.HttpResponse

/**
 * Answers a converter for the formats it knows, and null for any other.
 */
interface ConverterFactory {
    fun createConverter(format: ValueSerializer): Converter?
}

fun ConverterRegistry.registerFormat(contentType: ContentType, format: StringFormat) = serialization(contentType, format)

@OptIn(InternalSerializationApi::class)
fun SerializersModule.serializerFor(typeInfo: TypeInfo): KSerializer<*> = serializerForTypeInfo(typeInfo)
