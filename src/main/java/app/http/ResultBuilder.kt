package app.http

typealias ResultHolder = Result<Any?>

/**
 * Collects a value or a failure; a failure wins.
 */
class ResultBuilder {
    var value: Any? = null
    var failure: Throwable? = null

    fun build(): ResultHolder = failure?.let { Result.failure(it) } ?: Result.success(value)
}
