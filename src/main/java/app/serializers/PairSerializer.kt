/*
 * Adapts Kotlin's Pair to the pairwise serializer base: the key is the pair's first component, the
 * value its second, and a decoded key and value are rebuilt into a Pair with `to`.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor

class PairSerializer<K, V>(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
) : PairwiseSerializer<K, V, Pair<K, V>>(keySerializer, valueSerializer) {
    override fun keyOf(value: Pair<K, V>): K = first(value)

    override fun valueOf(value: Pair<K, V>): V = second(value)

    override fun pairOf(key: K, value: V): Pair<K, V> = key to value

    /**
     * The descriptor is named kotlin.Pair and has two elements, first then second, each described
     * by its component's serializer.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("kotlin.Pair") {
            element("first", keySerializer.descriptor)
            element("second", valueSerializer.descriptor)
        }

    protected fun first(pair: Pair<K, V>): K = pair.first

    protected fun second(pair: Pair<K, V>): V = pair.second
}
