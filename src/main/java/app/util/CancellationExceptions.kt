package app.util

import java.util.concurrent.CancellationException

/**
 * Unwraps a chain of cancellation exceptions to the first cause that is
 * not a cancellation exception.
 *
 * @return The first cause that is not a cancellation exception, or
 * [this][Throwable] if the chain ends without one or a cancellation
 * exception is its own cause
 */
inline fun Throwable.unwrapCancellation(): Throwable {
	var last: Throwable? = this

	while (last is CancellationException) {
		// A cancellation that is its own cause would loop forever, so the original throwable is
		// returned.
		if (last == last.cause) {
			return this
		}

		last = last.cause
	}

	// last is null when the chain ends in a cancellation with no cause.
	return last ?: this
}
