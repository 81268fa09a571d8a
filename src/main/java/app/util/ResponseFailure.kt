package app.util

import io.ktor.client.statement.HttpResponse

/**
 * Failed response from a http request.
 *
 * @param response The response
 * @param cause The cause
 */
class ResponseFailure(
	private val response: HttpResponse,
	private val cause: Throwable
)
