/*
 * Posts session, device and install data to remote endpoints as form-encoded POST requests, all
 * through one shared Ktor client built at construction. The session count is kept in default
 * shared preferences under "sessions_count" and rises only through incrementSessions. launchId
 * starts at -1 and changes only when the GET started by requestLaunchData succeeds; after that,
 * both request bodies carry launch_id. handleParams sends to the constructor url, while
 * reportEvent sends to an endpoint the caller passes in. onDestroy closes the client.
 */
package app.session

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import androidx.preference.PreferenceManager
import com.appsflyer.AppsFlyerLib
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.SdkActivity
import com.norsalix.green.generalcocossdk.jsb.nativecall.Logger
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpRequestRetry
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import io.ktor.client.engine.okhttp.OkHttp

class SessionTracker(
    activity: Activity,
    private val url: String
) : BaseWrapper(activity), LoggerBridge {
    
    // Используем Ktor HttpClient с конфигурацией
    private val httpClient: HttpClient = HttpClient(OkHttp) {
        // Настройка таймаутов
        install(HttpTimeout) {
            requestTimeoutMillis = 10000
            connectTimeoutMillis = 10000
        }
        
        // Настройка retry логики
        install(HttpRequestRetry) {
            // Up to 3 retries with growing delays, so a single execute can make up to 4 attempts
            // before its error reaches the catch blocks below.
            maxRetries = 3
            exponentialDelay()
        }
        
        // Настройка сериализации JSON
        install(ContentNegotiation) {
            json()
        }

        // Заголовок по умолчанию для всех запросов
        install(DefaultRequest) {
            header(HttpHeaders.Accept, ContentType.Application.Json)
        }
    }

    override fun onDestroy() {
        httpClient.close()
        Logger.onDestroy()
    }

    /**
     * Volatile because fetchLaunchData writes it on an IO thread while form builders may read it
     * on Main. The value -1 means no launch id has been received yet.
     */
    @Volatile
    override var launchId: Int = -1
        private set

    /**
     * Read once, when the object is built; if nothing is stored yet, counting starts at 1.
     */
    override var sessionCount: Int = PreferenceManager
        .getDefaultSharedPreferences(activity)
        .getInt("sessions_count", 1)
        private set

    override fun handleParams(params: JSONObject) {
        CoroutineScope(Dispatchers.Main).launch {
            sendEvent(params)
        }
    }

    override fun incrementSessions() {
        // The in-memory value changes first, so later requests see it at once, even though apply
        // writes to disk asynchronously.
        sessionCount++
        PreferenceManager
            .getDefaultSharedPreferences(activity)
            .edit()
            .putInt("sessions_count", sessionCount)
            .apply()
    }

    override suspend fun fetchAndHandleParams(launchParamsData: String) {
        // If parseJson returns null, the input is dropped and nothing is sent.
        val json = parseJson(launchParamsData)
        if (json != null) {
            handleParams(json)
        }
    }

    override fun requestLaunchData(launchDataEndpoint: String) {
        CoroutineScope(Dispatchers.IO).launch {
            fetchLaunchData(launchDataEndpoint)
        }
    }

    override suspend fun reportEvent(eventData: String, sdkEventEndpoint: String) {
        val eventParams = parseJson(eventData)
        // If eventParams is null, the base fields are still posted.
        val eventFormData = FormDataContent(Parameters.build {
            append("install_id", installId)
            append("os", Build.VERSION.SDK_INT.toString())
            append("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity) ?: "")
            append("device", deviceName)
            append("session_num", sessionCount.toString())
            append("client_time", System.currentTimeMillis().toString())

            if (launchId > -1) {
                append("launch_id", launchId.toString())
            }

            // Convert JSON eventParams to Parameters
            eventParams?.let {
                for (key in it.keys()) {
                    val value = it.opt(key)
                    value?.let { v ->
                        append(key, v.toString())
                    }
                }
            }
        })
        withContext(Dispatchers.IO) {
            try {
                HttpStatement(HttpRequestBuilder().apply {
                    url(sdkEventEndpoint)
                    setBody(eventFormData)
                    method = HttpMethod.Post
                }, httpClient).execute()
            } catch (err: Throwable) {
                // Any failure, including one left after all retries, is passed on as a
                // LOG_ACTIVITY_ERROR custom event carrying the throwable's text.
                SdkActivity.sendCustomEvent(
                    "LOG_ACTIVITY_ERROR",
                    JSONObject()
                        .put("msg", err.toString())
                )
            }
        }
    }

    private suspend fun fetchLaunchData(launchDataEndpoint: String) {
        try {
            val response = HttpStatement(HttpRequestBuilder().apply {
                url(launchDataEndpoint)
                method = HttpMethod.Get
            }, httpClient).execute()
            // The body is decoded with the json converter installed above; if the request or
            // decoding fails, launchId keeps its old value.
            val launchData = response.call.body<LaunchData>()
            launchId = launchData.launchId
        } catch (ignored: Throwable) {}
    }

    private suspend fun sendEvent(payload: JSONObject) {
        // If the package lookup fails, pInfo is null and build_version is left out of the body.
        val pInfo: PackageInfo? = try {
            activity
                .packageManager
                .getPackageInfo(activity.packageName, 0)
        } catch (ignored: Exception) { null }
        val body = FormDataContent(Parameters.build {
            append("install_id", installId)
            append("appsflyer_id", AppsFlyerLib.getInstance().getAppsFlyerUID(activity) ?: "")
            append("os", Build.VERSION.SDK_INT.toString())
            append("device", deviceName)
            // The same session count goes out as param_n here but as session_num in reportEvent.
            append("param_n", sessionCount.toString())

            pInfo?.let {
                append("build_version", PackageInfoCompat.getLongVersionCode(pInfo).toString())
            }

            if (launchId > -1) {
                append("launch_id", launchId.toString())
            }

            // A caller-supplied time wins over the current time. For example, a payload of
            // {"client_time":"123","a":1} sends client_time=123 and a=1. Removing the key changes
            // the caller's JSONObject and keeps the loop below from appending it a second time.
            if (payload.has("client_time")) {
                val clientTime = payload.optString("client_time")
                append("client_time", clientTime)
                payload.remove("client_time")
            }
            else {
                append("client_time", System.currentTimeMillis().toString())
            }

            for (key in payload.keys()) {
                val value = payload.opt(key)
                value?.let { append(key, value.toString()) }
            }
        })

        // Unlike reportEvent, this method drops every failure without any report.
        withContext(Dispatchers.IO) {
            try {
                HttpStatement(HttpRequestBuilder().apply {
                    // The qualified name is needed because, inside HttpRequestBuilder.apply, a
                    // bare url would refer to the builder's own url property.
                    url(this@SessionTracker.url)
                    setBody(body)
                    method = HttpMethod.Post
                }, httpClient).execute()
            } catch (ignored: Throwable) { }
        }
    }
}
