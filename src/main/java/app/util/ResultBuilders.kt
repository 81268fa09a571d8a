package app.util

import app.http.ResultBuilder

/**
 * Builds a [Result].
 *
 * @param block The blueprint for the result which manipulates a
 * [ResultBuilder]
 * @return The built result
 */
inline fun buildResult(block: (ResultBuilder) -> Unit): Result<Any?> {
	// block configures a new builder, then build() is called once on it.
	return ResultBuilder().apply(block).build()
}
