package app.httpcall

import io.ktor.client.call.HttpClientCall
import io.ktor.utils.io.ByteReadChannel

/**
 * Wraps this call so that its response content is supplied by [block].
 */
fun HttpClientCall.wrapCall(block: () -> ByteReadChannel): HttpClientCall = DelegatedHttpCall(
    client = client,
    block = block,
    originCall = this,
)
