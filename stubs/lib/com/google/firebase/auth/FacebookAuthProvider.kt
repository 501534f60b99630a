// Stand-in for Firebase Auth's Facebook provider (Firebase Auth is not served here).
package com.google.firebase.auth

object FacebookAuthProvider {
    const val PROVIDER_ID = "facebook.com"

    @JvmStatic
    fun getCredential(accessToken: String): AuthCredential = AuthCredential(PROVIDER_ID, accessToken)
}
