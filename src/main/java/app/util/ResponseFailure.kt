package app.util

import app.http.HttpResponse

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
