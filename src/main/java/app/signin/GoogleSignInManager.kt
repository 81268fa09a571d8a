/*
 * Runs Google sign-in, requesting an ID token for the given client id plus the account email, and
 * reports the outcome through GoogleEvents. signIn goes through three steps in order. It reuses
 * the last signed-in account if that account already grants every requested scope. Otherwise it
 * tries a silent sign-in, and if that fails it launches the interactive sign-in activity. The
 * interactive result returns through onActivityResult under RC_SIGN_IN, and each path ends in
 * handleSignInAccount or an error event. The getters read email and token from the cached last
 * account.
 */
package app.signin

import android.app.Activity
import android.content.Intent
import app.events.GoogleEvents
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.Google

class GoogleSignInManager(
	activity: Activity,
	clientId: String
) : BaseWrapper(activity), GoogleAuthBridge {

	private val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		.requestIdToken(clientId)
		.requestEmail()
		.build()

	private fun handleSignInAccount(
		account: GoogleSignInAccount
	) {
		val email = account.email
		val token = account.idToken

		// Success needs both values, so an account without an email or an ID token is reported as
		// an error.
		if (email == null || token == null) {
			GoogleEvents.onLogInError()
		} else {
			GoogleEvents.onLogInSuccess(token, email)
		}
	}

	private fun requestSilentSignIn(options: GoogleSignInOptions) {
		val client = GoogleSignIn.getClient(activity, options)
		client
			.silentSignIn()
			.addOnCompleteListener(activity) { task ->
				// Fall back to the interactive sign-in flow if silent sign-in fails
				if (task.isSuccessful) {
					handleSignInAccount(task.result)
				} else {
					// The outcome of this activity arrives later in onActivityResult under
					// RC_SIGN_IN.
					activity.startActivityForResult(client.signInIntent, RC_SIGN_IN)
				}
			}
	}

	override fun signIn() {
		val last = GoogleSignIn.getLastSignedInAccount(activity)
		val hasAllPermissions = GoogleSignIn.hasPermissions(
			last,
			*signInOptions.scopeArray
		)

		if (hasAllPermissions) {
			// hasPermissions returns false for a null account, so last is non-null in this branch.
			handleSignInAccount(last!!)
		} else {
			requestSilentSignIn(signInOptions)
		}
	}

	override fun signOut() {
		val client = GoogleSignIn.getClient(activity, signInOptions)
		client.signOut()
	}

	override fun hasRequiredPermissions(): Boolean {
		val account = GoogleSignIn.getLastSignedInAccount(activity)
		return GoogleSignIn.hasPermissions(account, *signInOptions.scopeArray)
	}

	override fun getEmail(): String? {
		val account = GoogleSignIn.getLastSignedInAccount(activity)

		return account?.email
	}

	override fun getToken(): String? {
		val account = GoogleSignIn.getLastSignedInAccount(activity)

		return account?.idToken
	}

	companion object {
		private const val RC_SIGN_IN = 14578
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		// Results for any other request code are ignored here.
		when (requestCode) {
			RC_SIGN_IN -> {
				if (data == null) {
					// A missing result intent is treated as a failed sign-in.
					GoogleEvents.onLogInError()
					return
				}

				val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
				val account = result?.signInAccount

				// The result must exist, report success and carry an account before it is handed
				// on.
				if (result == null || !result.isSuccess || account == null) {
					GoogleEvents.onLogInError()
				} else {
					handleSignInAccount(account)
				}
			}
		}
	}

	override fun onDestroy() {
		Google.onDestroy()
	}
}
