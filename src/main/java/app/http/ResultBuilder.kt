package app.http

/**
 * Collects a value or a failure; a failure wins.
 */
class ResultBuilder {
    var value: Any? = null
    var failure: Throwable? = null

    fun build(): Result<Any?> = failure?.let { Result.failure(it) } ?: Result.success(value)
}
