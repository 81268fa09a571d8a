package app.serializers

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.KSerializer

internal interface SerializerLookup {
    fun resolve(key: KClass<*>, types: List<KType>): Result<KSerializer<*>?>
}

/**
 * The results for one class, keyed by its type arguments.
 */
internal class SerializerBucket {
    val serializers = ConcurrentHashMap<List<TypeProjectionKey>, Result<KSerializer<*>?>>()
}

internal data class TypeProjectionKey(val type: KType)
