package app.json

import app.http.serializerFor
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.toInputStream
import io.ktor.util.reflect.TypeInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeToSequence

@OptIn(ExperimentalSerializationApi::class)
suspend fun decodeFromChannel(
    json: Json,
    channel: ByteReadChannel,
    typeInfo: TypeInfo
): Any? = withContext(Dispatchers.IO) {
    val streamScope = channel.toInputStream()
    val type = typeInfo.toTypeInfo()
    val serializer = json.serializersModule.serializerFor(type)
    json.decodeToSequence(streamScope, serializer)
}
