/*
 * Drives the FaceBook bridge in a launched game. The FacebookWrapper login callbacks are called
 * directly, and the share dialog is answered through Robolectric's activity result. The test then
 * checks the JS event each path evaluates and the login getters. Those getters report a login only
 * once the test sets the SDK's current access token itself, after the success callback.
 */
package com.norsalix.green.generalcocossdk

import android.app.Activity
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.FacebookOperationCanceledException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.internal.NativeProtocol
import com.facebook.login.LoginResult
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import facebook.FacebookWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FacebookTest : AppTest() {
    private val token = AccessToken("fb-token", "000000000000000", "user-9", listOf("email"), null, null, null, null, null, null)

    @Test
    fun logInAndTheGraphAnswerThroughFacebookEvents() {
        val activity = launch().get()
        assertFalse(FaceBook.isLoggedIn())
        assertNull(FaceBook.token())
        FaceBook.logIn("""["public_profile","email"]""")
        settledJs()
        (FaceBook.wrapper as FacebookWrapper).onSuccess(LoginResult(token, null, setOf("email"), setOf()))
        // The success event carries the user id first and then the token.
        js("""nsdk.fb.logInSuccess("user-9","fb-token")""")
        AccessToken.setCurrentAccessToken(token)
        assertTrue(FaceBook.isLoggedIn())
        assertEquals("fb-token", FaceBook.token())
        assertEquals("user-9", FaceBook.userId())

        FaceBook.fetchProfile("id,name")
        FaceBook.fetchFriends("id")
        // Both graph requests are expected to end in their error events in this environment.
        js("nsdk.fb.profileRequestError()")
        js("nsdk.fb.friendsRequestError()")
        FaceBook.logEvent("level_up", """{"level":2}""")

        FaceBook.shareUrl("https://game.example", "Play")
        settledJs()
        // The share dialog's activity answers as it does when the user backs out.
        val share = shadowOf(activity).nextStartedActivityForResult
        // The share dialog is started for a result with the SDK's Share request code, so the
        // result below reaches the share callback.
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), share.requestCode)
        shadowOf(activity).callOnActivityResult(share.requestCode, Activity.RESULT_CANCELED,
            NativeProtocol.createProtocolResultIntent(share.intent, null, FacebookOperationCanceledException()))
        // A cancel result carrying FacebookOperationCanceledException maps to shareCancelled().
        js("nsdk.fb.shareCancelled()")

        FaceBook.logOut()
        settledJs()
        // Logging out clears the state that isLoggedIn reads.
        assertFalse(FaceBook.isLoggedIn())
    }

    @Test
    fun cancelledAndFailedLogInsAnswerTheirEvents() {
        launch()
        val wrapper = FaceBook.wrapper as FacebookWrapper
        wrapper.onCancel()
        // Cancel and error each answer their own event, in the order they are called.
        wrapper.onError(FacebookException("no network"))
        js("nsdk.fb.logInCancelled()")
        js("nsdk.fb.logInError()")
    }
}
