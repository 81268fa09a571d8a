/*
 * Unit-checks helper code that the app's bridges and networking rest on. It covers field equality
 * of HTTP method and version values, a Ktor client round trip against a tracker server on port
 * 18766, and JSON streaming and converter lookup. It also covers form encoding, byte sources, a
 * pair serializer and a caching serializer lookup, awaiting Play Services tasks, unwrapping
 * cancellations and building results. Only the Ktor test opens a socket, and it stops its server
 * in a finally block, so a failed assertion does not leave the port bound for later tests.
 */
package app

import android.support.v4.media.a_2
import app.bridge.MediaRelay
import app.bytes.decodeToString
import app.bytes.isEmpty
import app.bytes2.BytesConverter
import app.http.HttpMethod
import app.http.HttpVersion
import app.httpcall.wrapCall
import app.json.JsonConverterFactory
import app.json.decodeFromChannel
import app.json.registerJson
import app.multipart.FormDataRequestBody
import app.serializers.PairSerializer
import app.serializers.SerializerCache
import app.session.LaunchData
import app.tasks.await
import app.util.buildResult
import app.util.unwrapCancellation
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.parametersOf
import io.ktor.util.reflect.typeInfo
import io.ktor.utils.io.ByteReadChannel
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerialFormat
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import server.TrackerServer

class HelpersTest {
    @Test
    fun httpValuesCompareByTheirFields() {
        assertEquals(HttpMethod.Get, HttpMethod("GET"))
        assertNotEquals(HttpMethod.Get, HttpMethod("get"))
        assertEquals("HTTP/1.1", HttpVersion.HTTP_1_1.toString())
        assertEquals(HttpVersion.HTTP_2_0, HttpVersion("HTTP", 2, 0))
        assertNotEquals(HttpVersion.HTTP_1_0, HttpVersion.SPDY_3_0)
    }

    @Test
    fun wrappedCallsAndJsonBodiesGoThroughKtor() = runBlocking {
        // Port 18766 is not the 18765 that the app tests' shared server uses, so both servers can
        // run in one JVM.
        val server = TrackerServer(18766).start()
        try {
            val client = HttpClient(OkHttp) { install(ContentNegotiation) { registerJson() } }
            val response = client.get("http://127.0.0.1:18766/launch")
            assertEquals(LaunchData(0), response.body<LaunchData>())
            // wrapCall keeps the original call's status but replaces its body with the given
            // channel, and the wrapped request must point back to the new call rather than the
            // original one.
            val wrapped = response.call.wrapCall { ByteReadChannel("replaced") }
            assertEquals("replaced", wrapped.response.bodyAsText())
            assertSame(wrapped, wrapped.request.call)
            assertEquals(response.status, wrapped.response.status)
        } finally {
            server.stop()
        }
    }

    @Test
    fun jsonArraysStreamAsSequencesAndOnlyJsonGetsAConverter() = runBlocking {
        // Asking for Sequence<Int> turns the JSON array into a sequence of its elements, so
        // [1,2,3] yields 1, 2, 3.
        val items = decodeFromChannel(Json, ByteReadChannel("[1,2,3]"), typeInfo<Sequence<Int>>()) as Sequence<*>
        assertEquals(listOf(1, 2, 3), items.toList())
        assertNotNull(JsonConverterFactory().extension(Json))
        // A format other than Json, here an anonymous SerialFormat with an empty module, gets no
        // converter.
        assertNull(JsonConverterFactory().extension(object : SerialFormat {
            override val serializersModule = EmptySerializersModule()
        }))
    }

    @Test
    fun formBodiesAreUrlEncodedWithTheirLengthAndType() {
        val body = FormDataRequestBody(parametersOf("name" to listOf("a b"), "q" to listOf("&")))
        // Spaces encode as + and & as %26, so "a b" and "&" give name=a+b&q=%26.
        assertEquals("name=a+b&q=%26", body.bytes().decodeToString())
        // The declared length must equal the encoded bytes, which is 14 for this body.
        assertEquals(body.bytes().size.toLong(), body.contentLength)
        assertEquals(ContentType.Application.FormUrlEncoded.withParameter("charset", "UTF-8"), body.contentType)
    }

    @Test
    fun byteSources() {
        assertTrue(BytesConverter.toByteSource(ByteArray(0)).isEmpty)
        // The non-ASCII character checks that the bytes are decoded with the charset that is
        // passed in.
        assertEquals("héllo", BytesConverter.toByteSource("héllo".toByteArray()).decodeToString(Charsets.UTF_8))
    }

    @Test
    fun pairsRoundTripAndSerializersAreResolvedOnce() {
        val serializer = PairSerializer(Int.serializer(), String.serializer())
        val text = Json.encodeToString(serializer, 1 to "a")
        assertEquals("""{"first":1,"second":"a"}""", text)
        assertEquals(1 to "a", Json.decodeFromString(serializer, text))

        var computed = 0
        // The factory counts its calls and fails for every type except Int, so the count shows how
        // often each type really gets resolved.
        val cache = SerializerCache { type, _ -> computed++; if (type == Int::class) Int.serializer() else error("none") }
        assertSame(cache.resolve(Int::class, emptyList()).getOrNull(), cache.resolve(Int::class, emptyList()).getOrNull())
        assertTrue(cache.resolve(String::class, emptyList()).isFailure)
        assertTrue(cache.resolve(String::class, emptyList()).isFailure)
        // Four resolves make only two computations, one for Int and one for String, so a failure
        // is cached just like a success.
        assertEquals(2, computed)
    }

    @Test
    fun tasksAreAwaited() = runBlocking {
        assertEquals(1, Tasks.forResult(1).await())
        try {
            // A failed task rethrows its own IOException rather than a wrapper.
            Tasks.forException<Int>(IOException("down")).await()
            fail()
        } catch (e: IOException) {
        }
        val pending = TaskCompletionSource<String>()
        // The result arrives on another thread after 100 ms, so await must suspend until the task
        // completes instead of reading it at once.
        thread { Thread.sleep(100); pending.setResult("late") }
        assertEquals("late", pending.task.await())
        try {
            // A cancelled task surfaces as the java.util.concurrent CancellationException imported
            // here.
            Tasks.forCanceled<String>().await()
            fail()
        } catch (e: CancellationException) {
        }
    }

    @Test
    fun cancellationsUnwrapAndResultsBuild() {
        val cause = IOException("down")
        // Nested cancellations are peeled down to the first cause that is not a
        // CancellationException: outer, then inner, then the IOException, which is what gets
        // returned.
        assertSame(cause, CancellationException("outer").apply { initCause(CancellationException("inner").apply { initCause(cause) }) }.unwrapCancellation())
        val bare = CancellationException("bare")
        // With no cause, the exception itself comes back.
        assertSame(bare, bare.unwrapCancellation())
        assertEquals(Result.success(3), buildResult { it.value = 3 })
        // Setting failure makes the result a failure even though a value was set earlier in the
        // same block.
        assertTrue(buildResult { it.value = 3; it.failure = cause }.isFailure)
    }

    @Test
    fun mediaRelayHandsOnTheSerializedDefinition() {
        // Sends the Logger object with a null second argument, then checks that the last value
        // recorded in a_2 contains Logger's class name.
        MediaRelay().sendDefinition(Logger, null)
        assertTrue(a_2.last!!.contains(Logger::class.java.name))
    }
}
