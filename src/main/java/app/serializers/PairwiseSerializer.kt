/*
 * Gives any value that splits into a key and a value a two-element structure encoding. Subclasses
 * supply the descriptor and the three conversions. serialize writes element 0 and then element 1,
 * while deserialize reads elements in whatever order the decoder yields them before rebuilding the
 * value through pairOf.
 */
package app.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Serializes a value made of two parts as a structure whose elements 0 and 1 are its key and value.
 */
abstract class PairwiseSerializer<K, V, R>(
    private val keySerializer: KSerializer<K>,
    private val valueSerializer: KSerializer<V>
) : KSerializer<R> {
    protected abstract fun keyOf(value: R): K

    protected abstract fun valueOf(value: R): V

    protected abstract fun pairOf(key: K, value: V): R

    override fun serialize(encoder: Encoder, value: R) = encoder.encodeStructure(descriptor) {
        encodeSerializableElement(descriptor, 0, keySerializer, keyOf(value))
        encodeSerializableElement(descriptor, 1, valueSerializer, valueOf(value))
    }

    override fun deserialize(decoder: Decoder): R = decoder.decodeStructure(descriptor) {
        // NONE is the not-yet-read marker, so a key or value that decodes to null still counts as
        // present, unlike an element that was never sent.
        var key: Any? = NONE
        var value: Any? = NONE
        // Reads until DECODE_DONE; a repeated index keeps the last value, and an unknown index
        // fails at once.
        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> key = decodeSerializableElement(descriptor, 0, keySerializer)
                1 -> value = decodeSerializableElement(descriptor, 1, valueSerializer)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw SerializationException("Invalid index: $index")
            }
        }
        if (key === NONE) throw SerializationException("Element 'key' is missing")
        if (value === NONE) throw SerializationException("Element 'value' is missing")
        @Suppress("UNCHECKED_CAST")
        pairOf(key as K, value as V)
    }

    private object NONE
}
