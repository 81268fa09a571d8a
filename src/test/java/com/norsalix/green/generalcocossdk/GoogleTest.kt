/*
 * Checks the Google bridge. logIn starts a sign-in activity for a result, and the result's
 * googleSignInAccount and googleSignInStatus extras decide whether JS gets logInSuccess with the
 * token and email or logInError(). account builds the account the result carries, with the given
 * email and token.
 */
package com.norsalix.green.generalcocossdk

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleTest : AppTest() {
    private fun account(email: String?, token: String?) =
        GoogleSignInAccount.zaa("id", token, email, null, null, null, null, Long.MAX_VALUE / 1000, "id", emptySet<Scope>())

    @Test
    fun logInFallsBackToTheSignInActivityAndReadsItsResult() {
        val controller = launch()
        assertFalse(Google.isLoggedIn())
        assertNull(Google.email())
        assertNull(Google.token())

        Google.logIn()
        // The result must use the same request code the bridge started the activity with.
        val started = await("sign-in activity") { shadowOf(controller.get()).nextStartedActivityForResult }
        val result = Intent().putExtra("googleSignInAccount", account("a@b.c", "token-1")).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        shadowOf(controller.get()).callOnActivityResult(started.requestCode, Activity.RESULT_OK, result)
        // The success event carries the token first and then the email.
        js("""nsdk.google.logInSuccess("token-1","a@b.c")""")
        Google.logOut()
    }

    @Test
    fun missingResultsOrAccountFieldsAnswerLogInError() {
        val activity = shadowOf(launch().get())
        // Three results fail in different ways: one has no intent, one has a non-success status,
        // and one has an account with no email, and each must answer logInError().
        activity.callOnActivityResult(14578, Activity.RESULT_CANCELED, null)
        activity.callOnActivityResult(14578, Activity.RESULT_OK, Intent().putExtra("googleSignInStatus", Status.RESULT_CANCELED))
        activity.callOnActivityResult(14578, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account(null, "t")).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        // Counting calls instead of waiting for the first one makes sure all three results were
        // answered.
        await("three errors") { jsCount("nsdk.google.logInError()").takeIf { it == 3 } }
    }
}
