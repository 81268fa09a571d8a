package app.multipart

import io.ktor.http.ContentType
import io.ktor.http.Parameters
import io.ktor.http.content.OutgoingContent
import io.ktor.http.formUrlEncode
import io.ktor.http.withCharset

class FormDataRequestBody(private val formData: Parameters) : OutgoingContent.ByteArrayContent() {
    /**
     * The form is encoded once at construction, so contentLength always matches the length of the
     * bytes bytes() returns.
     */
    private val data = formData.formUrlEncode().toByteArray()
    private val size = data.size.toLong()
    private val mediaType = ContentType.Application.FormUrlEncoded.withCharset(Charsets.UTF_8)

    override val contentLength: Long get() = size

    override val contentType: ContentType get() = mediaType

    override fun bytes(): ByteArray = data
}
