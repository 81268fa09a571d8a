package app.serializers

import kotlinx.serialization.KSerializer
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * Thread-safe cache of resolved [KSerializer]s keyed by the raw class and its type arguments.
 * Misses are resolved by calling [compute]; failures are cached as failed results too.
 */
internal class SerializerCache(
    private val compute: (KClass<*>, List<KType>) -> KSerializer<*>?,
) : SerializerLookup {
    private val cache = ConcurrentHashMap<Class<*>, SerializerBucket>()

    override fun resolve(key: KClass<*>, types: List<KType>): Result<KSerializer<*>?> {
        val jvmClass = key.java
        val bucket = cache.getOrPut(jvmClass) { SerializerBucket() }
        val cacheKey = types.map { TypeProjectionKey(it) }

        // A cached failure is returned as is, so compute is never retried for the same class and
        // type arguments.
        bucket.serializers[cacheKey]?.let { return it }

        val resolved: Result<KSerializer<*>?> = runCatching { compute(key, types) }
        // Two threads may both compute on a miss; putIfAbsent keeps the first stored result, so
        // every caller gets the same one.
        return bucket.serializers.putIfAbsent(cacheKey, resolved) ?: resolved
    }
}
