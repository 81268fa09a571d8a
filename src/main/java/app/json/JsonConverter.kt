package app.json

import io.ktor.http.ContentType
import io.ktor.serialization.kotlinx.KotlinxSerializationExtension
import io.ktor.util.reflect.TypeInfo
import io.ktor.util.reflect.platformType
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset
import kotlin.reflect.KClass
import kotlinx.serialization.json.Json

/**
 * Streams a JSON array body as a Sequence of its elements; every other type is left to the
 * regular converter.
 */
class JsonConverter(private val format: Json) : KotlinxSerializationExtension {
    override suspend fun serialize(contentType: ContentType, charset: Charset, typeInfo: TypeInfo, value: Any?) = null

    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? {
        if (typeInfo.type != Sequence::class) return null
        return decodeFromChannel(format, content, typeInfo)
    }
}

/**
 * The type info of the first type argument, such as T of Sequence<T>.
 */
internal fun TypeInfo.elementTypeInfo(): TypeInfo {
    val elementType = kotlinType!!.arguments.first().type!!
    return TypeInfo(elementType.classifier as KClass<*>, elementType.platformType, elementType)
}
