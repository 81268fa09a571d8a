/*
 * Forwards social login, sharing and event calls from the native bridge to a FacebookWrapper held
 * in the inherited wrapper. Requests that expect an answer fire the matching FacebookEvents error
 * callback when the wrapper is null, so the caller still gets a result, while logEvent and logOut
 * are dropped silently.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import androidx.annotation.Keep
import app.events.FacebookEvents
import facebook.FacebookWrapper

@Keep
object FaceBook : NativeCallBase() {

    @JvmStatic
    fun fetchFriends(fields: String) {
        // As with every cast here, a wrapper of another type throws ClassCastException instead of
        // taking the error path.
        launch {
            (wrapper as FacebookWrapper?)?.fetchFriends(fields) ?: FacebookEvents.instance.onFriendsRequestError()
        }
    }

    @JvmStatic
    fun fetchProfile(fields: String) {
        launch {
            (wrapper as FacebookWrapper?)?.fetchProfile(fields) ?: FacebookEvents.instance.onProfileRequestError()
        }
    }

    @JvmStatic
    fun invite(message: String, title: String) {
        launch {
            (wrapper as FacebookWrapper?)?.invite(message, title) ?: FacebookEvents.instance.onInviteError()
        }
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        // The return type is a non-null Boolean, so a missing wrapper is reported as logged out.
        return (wrapper as FacebookWrapper?)?.isLoggedIn() ?: false
    }

    @JvmStatic
    fun logEvent(name: String, data: String?) {
        launch {
            (wrapper as FacebookWrapper?)?.logEvent(name, data)
        }
    }

    @JvmStatic
    fun logIn(permissions: String) {
        launch {
            (wrapper as FacebookWrapper?)?.logIn(permissions) ?: FacebookEvents.instance.onLogInError()
        }
    }

    @JvmStatic
    fun logOut() {
        launch {
            (wrapper as FacebookWrapper?)?.logOut()
        }
    }

    @JvmStatic
    fun shareUrl(url: String, title: String?) {
        launch {
            (wrapper as FacebookWrapper?)?.shareUrl(url, title) ?: FacebookEvents.instance.onShareError()
        }
    }

    @JvmStatic
    fun token() : String? {
        return (wrapper as FacebookWrapper?)?.getToken()
    }

    @JvmStatic
    fun userId() : String? {
        return (wrapper as FacebookWrapper?)?.getUserId()
    }

}
