/*
 * Mirrors an original Ktor response except for its body and headers. Status, version and timings
 * are read from the origin on each access.
 */
package app.httpcall

import io.ktor.client.call.HttpClientCall
import io.ktor.client.statement.HttpResponse
import io.ktor.http.Headers
import io.ktor.http.HttpProtocolVersion
import io.ktor.http.HttpStatusCode
import io.ktor.util.InternalAPI
import io.ktor.util.date.GMTDate
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

@OptIn(InternalAPI::class)
internal class ObservedResponseData(
    override val call: HttpClientCall,
    private val block: () -> ByteReadChannel,
    private val origin: HttpResponse,
    override val headers: Headers,
) : HttpResponse() {
    /**
     * block is called on every read of content, so each read gets whatever channel block returns
     * at that moment.
     */
    override val content: ByteReadChannel
        get() = block()
    override val requestTime: GMTDate
        get() = origin.requestTime
    override val responseTime: GMTDate
        get() = origin.responseTime
    override val status: HttpStatusCode
        get() = origin.status
    override val version: HttpProtocolVersion
        get() = origin.version
    /**
     * Copied once at construction, unlike the getters above.
     */
    override val coroutineContext: CoroutineContext = origin.coroutineContext
}
