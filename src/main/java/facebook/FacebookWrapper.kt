/*
 * Connects the game to the Facebook SDK; results come back as FacebookEvents calls rather than as
 * return values. Construction initializes the SDK and registers this object as the login callback,
 * so a wrapper must exist before logIn runs. Invite and share dialogs register their own callbacks
 * on the same CallbackManager. Token, user id and login state are read fresh from the current
 * access token on each call.
 */
package facebook

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.events.FacebookEvents
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.appevents.AppEventsLogger
import com.facebook.gamingservices.GameRequestDialog
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.GameRequestContent
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.norsalix.green.generalcocossdk.BaseWrapper
import com.norsalix.green.generalcocossdk.jsb.nativecall.FaceBook
import org.json.JSONArray

/**
 * Facebook login, Graph requests, app requests, link sharing and app events. Results of the SDK's
 * own activities come back through onActivityResult.
 */
class FacebookWrapper(activity: Activity) : BaseWrapper(activity), FacebookCallback<LoginResult> {
    /**
     * One manager serves login and every dialog; each invite or share call adds another
     * registration to it.
     */
    private val callbackManager = CallbackManager.Factory.create()

    init {
        @Suppress("DEPRECATION")
        FacebookSdk.sdkInitialize(activity.applicationContext)
        // From here on, this object's onSuccess, onCancel and onError answer logins started
        // through the shared LoginManager.
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    override fun onSuccess(result: LoginResult) {
        // Passes both the user id and the raw token string of the new access token.
        FacebookEvents.onLogInSuccess(result.accessToken.userId, result.accessToken.token)
    }

    override fun onCancel() {
        FacebookEvents.onLogInCancelled()
    }

    override fun onError(error: FacebookException) {
        FacebookEvents.onLogInError()
    }

    /**
     * Permissions come as a JSON array or as comma-separated names.
     */
    fun logIn(permissions: String) {
        try {
            // A leading "[" after whitespace selects JSON: "[\"email\"]" gives [email], while "
            // email, ,user_friends" is split, trimmed and stripped of blanks to give [email,
            // user_friends].
            val names = if (permissions.trimStart().startsWith("[")) {
                JSONArray(permissions).let { array -> (0 until array.length()).map { array.getString(it) } }
            } else {
                permissions.split(',').map { it.trim() }.filter { it.isNotEmpty() }
            }
            LoginManager.getInstance().logInWithReadPermissions(activity, names)
        } catch (e: Exception) {
            // Malformed JSON, or an exception the login manager throws at once, reports a login
            // error instead of propagating.
            FacebookEvents.onLogInError()
        }
    }

    fun logOut() {
        LoginManager.getInstance().logOut()
    }

    /**
     * False when there is no token or the token has expired.
     */
    fun isLoggedIn(): Boolean = AccessToken.getCurrentAccessToken()?.isExpired == false

    fun getToken(): String? = AccessToken.getCurrentAccessToken()?.token

    fun getUserId(): String? = AccessToken.getCurrentAccessToken()?.userId

    fun fetchProfile(fields: String) {
        // fields is sent as the Graph fields parameter, for example "id,name". Missing data or any
        // response error reports a profile error; otherwise the JSON object goes back as a string.
        GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { data, response ->
            if (data == null || response?.error != null) {
                FacebookEvents.onProfileRequestError()
            } else {
                FacebookEvents.onProfileRequestSuccess(data.toString())
            }
        }.apply { parameters = Bundle().apply { putString("fields", fields) } }.executeAsync()
    }

    fun fetchFriends(fields: String) {
        // Follows the same flow as fetchProfile, but the success payload is the friends JSON array
        // as a string.
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken()) { data, response ->
            if (data == null || response?.error != null) {
                FacebookEvents.onFriendsRequestError()
            } else {
                FacebookEvents.onFriendsRequestSuccess(data.toString())
            }
        }.apply { parameters = Bundle().apply { putString("fields", fields) } }.executeAsync()
    }

    fun invite(message: String, title: String) {
        val dialog = GameRequestDialog(activity)
        dialog.registerCallback(callbackManager, object : FacebookCallback<GameRequestDialog.Result> {
            override fun onSuccess(result: GameRequestDialog.Result) = FacebookEvents.onInviteSuccess()

            override fun onCancel() = FacebookEvents.onInviteCancelled()

            override fun onError(error: FacebookException) = FacebookEvents.onInviteError()
        })
        try {
            // An exception thrown while showing is reported as the same invite error that the
            // callback's onError sends.
            dialog.show(GameRequestContent.Builder().setMessage(message).setTitle(title).build())
        } catch (e: Exception) {
            FacebookEvents.onInviteError()
        }
    }

    fun shareUrl(url: String, title: String?) {
        val dialog = ShareDialog(activity)
        dialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
            override fun onSuccess(result: Sharer.Result) = FacebookEvents.onShareSuccess()

            override fun onCancel() = FacebookEvents.onShareCancelled()

            override fun onError(error: FacebookException) = FacebookEvents.onShareError()
        })
        try {
            // title goes in as the share quote; a null title leaves the quote null.
            dialog.show(ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(title).build())
        } catch (e: Exception) {
            FacebookEvents.onShareError()
        }
    }

    suspend fun logEvent(name: String, data: String?) {
        // A new logger is made for each call; the bundle from loadBundle(data) becomes the event's
        // parameters.
        AppEventsLogger.newLogger(activity).logEvent(name, loadBundle(data))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // Login, invite and share callbacks receive activity results only through this forwarding.
        callbackManager.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onDestroy() {
        FaceBook.onDestroy()
    }
}
