/*
 * Decodes a byte source's full contents into text using a caller-chosen charset.
 */
package app.bytes

import java.nio.charset.Charset

fun ByteSource.decodeToString(charset: Charset): String {
	return String(toByteArray(), charset)
}
