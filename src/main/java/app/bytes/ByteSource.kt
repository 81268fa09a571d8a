/*
 * Copies bytes in on creation and out on every read, so no caller ever holds the stored array.
 */
package app.bytes

/**
 * An immutable sequence of bytes.
 */
class ByteSource private constructor(private val bytes: ByteArray) {
    fun size(): Int = bytes.size

    fun toByteArray(): ByteArray = bytes.copyOf()

    companion object {
        fun fromBytes(array: ByteArray) = ByteSource(array.copyOf())
    }
}
