/*
 * Models an HTTP request method as a wrapper around its name string, with shared instances for
 * seven standard methods; equality and hashing use only that string.
 */
package app.http

public class HttpMethod(public val value: String) {

    companion object {

        val Head: HttpMethod = HttpMethod("HEAD")
        val Get: HttpMethod = HttpMethod("GET")
        val Post: HttpMethod = HttpMethod("POST")
        val Put: HttpMethod = HttpMethod("PUT")
        val Patch: HttpMethod = HttpMethod("PATCH")
        val Delete: HttpMethod = HttpMethod("DELETE")
        val Options: HttpMethod = HttpMethod("OPTIONS")

        /**
         * Lists all seven shared methods, with Head and Options placed after Delete.
         */
        val defaultMethods: List<HttpMethod> = listOf(Get, Post, Put, Patch, Delete, Head, Options)
    }

    override fun toString() = "HttpMethod(value=$value)"

    /**
     * Equality and hash use only value, so HttpMethod("GET") equals Get. Comparison is
     * case-sensitive: "get" is not "GET".
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HttpMethod) return false

        return value == other.value
    }

    /**
     * Agrees with equals, so equal methods share a hash and work as map keys.
     */
    override fun hashCode() = value.hashCode()
}
