/*
 * Maps static sign-in calls onto the shared wrapper cast to GoogleAuthBridge. The queries answer
 * at once, with null or false when no wrapper is set. logIn and logOut go through launch, and only
 * logIn reports a missing wrapper, via GoogleEvents.onLogInError.
 */
package com.norsalix.green.generalcocossdk.jsb.nativecall

import app.events.GoogleEvents
import app.signin.GoogleAuthBridge
import androidx.annotation.Keep

@Keep
object Google : NativeCallBase() {

    @JvmStatic
    fun email(): String? {
        return (wrapper as GoogleAuthBridge?)?.getEmail()
    }

    @JvmStatic
    fun isLoggedIn(): Boolean {
        return (wrapper as GoogleAuthBridge?)?.hasRequiredPermissions() == true
    }

    @JvmStatic
    fun logIn() {
        launch {
            val bridge = wrapper as GoogleAuthBridge?
            if (bridge != null) {
                bridge.signIn()
            } else {
                GoogleEvents.onLogInError()
            }
        }
    }

    @JvmStatic
    fun logOut() {
        launch {
            (wrapper as GoogleAuthBridge?)?.signOut()
        }
    }


    @JvmStatic
    fun token(): String? {
        return (wrapper as GoogleAuthBridge?)?.getToken()
    }

}
