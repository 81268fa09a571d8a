/*
 * Presents an existing Ktor request under a different call. call is the one passed in, while
 * method, content, headers, URL, attributes and coroutine context are read from the origin request
 * on each access. DelegatedHttpCall uses it so that the request points back to the replacement
 * call.
 */
package app.httpcall

import io.ktor.client.call.HttpClientCall
import io.ktor.client.request.HttpRequest
import io.ktor.http.Headers
import io.ktor.http.HttpMethod
import io.ktor.util.Attributes
import io.ktor.http.Url
import io.ktor.http.content.OutgoingContent
import kotlin.coroutines.CoroutineContext

internal class CallAwareRequest(
    override val call: HttpClientCall,
    private val origin: HttpRequest,
) : HttpRequest {
    override val method: HttpMethod
        get() = origin.method
    override val content: OutgoingContent
        get() = origin.content
    override val headers: Headers
        get() = origin.headers
    override val coroutineContext: CoroutineContext
        get() = origin.coroutineContext
    override val url: Url
        get() = origin.url
    override val attributes: Attributes
        get() = origin.attributes
}
