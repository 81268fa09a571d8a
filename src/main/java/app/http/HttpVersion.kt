/*
 * Represents a protocol version as a name with major and minor numbers, compared field by field
 * and printed as name/major.minor.
 */
package app.http

public class HttpVersion(
    public val name: String,
    public val major: Int,
    public val minor: Int,
) {
    companion object {
        public val HTTP_1_1: HttpVersion = HttpVersion("HTTP", 1, 1)
        public val HTTP_2_0: HttpVersion = HttpVersion("HTTP", 2, 0)
        public val HTTP_1_0: HttpVersion = HttpVersion("HTTP", 1, 0)
        public val SPDY_3_0: HttpVersion = HttpVersion("SPDY", 3, 0)
        public val QUIC_1_0: HttpVersion = HttpVersion("QUIC", 1, 0)
    }

    /**
     * HTTP_1_1 prints as HTTP/1.1 and QUIC_1_0 prints as QUIC/1.0.
     */
    override fun toString(): String = "$name/$major.$minor"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpVersion) return false

        if (name != other.name) return false
        if (major != other.major) return false
        if (minor != other.minor) return false

        return true
    }

    /**
     * Combines the fields with the multiplier 31: (name hash × 31 + major) × 31 + minor, so
     * versions that are equal under equals hash alike.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + major
        result = 31 * result + minor
        return result
    }
}
