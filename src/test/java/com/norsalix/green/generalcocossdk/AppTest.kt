package com.norsalix.green.generalcocossdk

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import java.time.Duration
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge
import org.junit.Assert.fail
import org.junit.Before
import com.google.firebase.provider.FirebaseInitProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import server.TrackerServer

/**
 * Starts the game's activity as the system would, with the tracker stand-in on the port its
 * settings name, and waits for what the app sends to JS and to the tracker.
 */
abstract class AppTest {
    companion object {
        val server: TrackerServer by lazy { TrackerServer(18765).start() }

        /** Android always has a default handler for uncaught exceptions; this JVM has none. */
        init {
            Thread.setDefaultUncaughtExceptionHandler { thread, error -> System.err.println("uncaught in $thread: ${error.stackTraceToString()}") }
        }
    }

    @Before
    fun clearCalls() {
        server.forms.clear()
        Cocos2dxJavascriptJavaBridge.evaluated.clear()
    }

    /** Firebase's provider is started first, as the system does from the manifest, and normal permissions are granted. */
    fun launch(intent: Intent? = null): ActivityController<GameActivity> {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.norsalix.green.generalcocossdk.firebaseinitprovider")
        return Robolectric.buildActivity(GameActivity::class.java, intent).setup()
    }

    /** Runs the main looper and moves the clock on a little, as time passes on a device. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    fun <T : Any> await(what: String, millis: Long = 10000, find: () -> T?): T {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            idle()
            find()?.let { return it }
            Thread.sleep(20)
        }
        fail("no $what within $millis ms")
        throw AssertionError()
    }

    /** The first JS call that starts with [prefix], waiting for it. */
    fun js(prefix: String) = await(prefix) { Cocos2dxJavascriptJavaBridge.evaluated.firstOrNull { it.startsWith(prefix) } }

    /** Lets queued work run, then gives every JS call so far. */
    fun settledJs(): List<String> {
        repeat(10) { idle(); Thread.sleep(20) }
        return Cocos2dxJavascriptJavaBridge.evaluated.toList()
    }

    /** Lets an activity on the device handle views of [url]. */
    fun handle(context: Context, url: String) = shadowOf(context.packageManager).addResolveInfoForIntent(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser"; applicationInfo = ApplicationInfo() } }
    )

    fun jsCount(call: String) = Cocos2dxJavascriptJavaBridge.evaluated.count { it == call }

    fun form(event: String) = await(event) { server.forms.firstOrNull { it["event"] == event } }
}
