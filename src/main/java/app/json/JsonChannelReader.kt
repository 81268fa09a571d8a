/*
 * Decodes JSON from a byte channel on the IO dispatcher into a lazy Sequence, using the serializer
 * for the requested type's element type.
 */
package app.json

import io.ktor.serialization.kotlinx.serializerForTypeInfo
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeToSequence

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
suspend fun decodeFromChannel(
    json: Json,
    channel: ByteReadChannel,
    typeInfo: TypeInfo
): Any? = withContext(Dispatchers.IO) {
    val stream = channel.toInputStream()
    val type = typeInfo.elementTypeInfo()
    val serializer = json.serializersModule.serializerForTypeInfo(type)
    // Elements are read only as the sequence is iterated; the default mode accepts a top-level
    // array or consecutive values.
    json.decodeToSequence(stream, serializer)
}
