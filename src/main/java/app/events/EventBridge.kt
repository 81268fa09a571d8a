package app.events

import com.norsalix.green.generalcocossdk.SdkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.json.JSONArray
import org.json.JSONObject

internal abstract class EventBridge {

    companion object {

        private fun evalScript(functionCall: String) {
            Cocos2dxJavascriptJavaBridge.evalString(functionCall)
        }
    }

    private fun evalOnGlThread(functionCall: String) {
        // Without a current activity the call is dropped with no error.
        val activity = SdkActivity.getInstance() ?: return
        // Cocos2dxJavascriptJavaBridge.evalString must run on the Cocos GL thread.
        activity.runOnGLThread { evalScript(functionCall) }
    }

    // region Internals

    // Renders a Kotlin value into a JavaScript-safe literal for embedding
    // inside a function call passed to Cocos2dxJavascriptJavaBridge.
    // Structured values are passed as their JSON text in a quoted string.
    private fun toJsLiteralOf(value: Any?): String {
        // For example, "a" becomes "\"a\"" and JSONArray [1] becomes "\"[1]\"", so JS receives
        // text rather than an object. Null and unlisted types become null.
        return when (value) {
            is String -> JSONObject.quote(value)
            is Number -> value.toString()
            is Boolean -> value.toString()
            is JSONObject, is JSONArray -> toJsLiteralOf(value.toString())
            else -> "null"
        }
    }

    // endregion
    // region Core helpers

    protected fun sendEvent(
        functionName: String,
        vararg args: Any?,
    ) {
        // Calls with no arguments are posted straight to the GL thread. Calls with arguments first
        // go through two dispatcher hops, so a later argument-free event can arrive earlier.
        if (args.isEmpty()) {
            evalOnGlThread("$functionName()")
            return
        }

        CoroutineScope(Dispatchers.Default).launch {
            // Argument rendering runs off the main thread.
            val joined = args.joinToString(",") { toJsLiteralOf(it) }
            val call = "$functionName($joined)"

            withContext(Dispatchers.Main) {
                evalOnGlThread(call)
            }
        }
    }

    // endregion
}
