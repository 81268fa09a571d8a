package app.bytes2

import app.bytes.ByteSource

object BytesConverter {

    /**
     * Despite the name, the result is a ByteSource, not a string.
     */
    fun toByteString(array: ByteArray): ByteSource =
        ByteSource.fromBytes(array)
}
