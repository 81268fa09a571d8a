/*
 * Builds a Ktor call that copies an existing call's request and response but takes its response
 * content from block. The headers default to those of the original response.
 */
package app.httpcall

import io.ktor.client.HttpClient
import io.ktor.client.call.HttpClientCall
import io.ktor.http.Headers
import io.ktor.utils.io.ByteReadChannel

internal class DelegatedHttpCall(
    client: HttpClient,
    block: () -> ByteReadChannel,
    originCall: HttpClientCall,
    responseHeaders: Headers = originCall.response.headers
) : HttpClientCall(client) {
    init {
        request = CallAwareRequest(this, originCall.request)
        response = ObservedResponseData(this, block, originCall.response, responseHeaders)
    }
}
