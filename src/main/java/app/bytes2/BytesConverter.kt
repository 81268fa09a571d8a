/*
 * Converts a byte array into a ByteSource through ByteSource.fromBytes.
 */
package app.bytes2

import app.bytes.ByteSource

object BytesConverter {

    fun toByteSource(array: ByteArray): ByteSource =
        ByteSource.fromBytes(array)
}
