package app.bytes

/**
 * Tests if this byte source [is empty][isEmpty].
 *
 * @return Whether this byte source is empty
 */
inline val ByteSource.isEmpty: Boolean get() = size() == 0
