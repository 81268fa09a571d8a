/*
 * Declares Google sign-in and sign-out, with email, token and permission checks.
 */
package app.signin

import com.norsalix.green.generalcocossdk.CocosBridge

interface GoogleAuthBridge : CocosBridge {
    fun getEmail(): String?

    fun hasRequiredPermissions(): Boolean

    fun signIn()

    fun signOut()

    fun getToken(): String?
}
