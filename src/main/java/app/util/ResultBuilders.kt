package app.util

import app.http.ResultBuilder
import app.http.ResultHolder

/**
 * Builds a [ResultHolder].
 *
 * @param block The blueprint for the result which manipulates a
 * [ResultBuilder]
 * @return The built result
 */
inline fun buildResult(block: (ResultBuilder) -> Unit): ResultHolder {
	// block configures a new builder, then build() is called once on it.
	return ResultBuilder().apply(block).build()
}
