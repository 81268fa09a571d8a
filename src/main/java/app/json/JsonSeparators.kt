/*
 * Holds JSON array bracket and comma bytes encoded in the given charset.
 */
package app.json

import java.nio.charset.Charset

internal class JsonSeparators(charset: Charset) {
    val openBracket = "[".toByteArray(charset)
    val closeBracket = "]".toByteArray(charset)
    val comma = ",".toByteArray(charset)

}
