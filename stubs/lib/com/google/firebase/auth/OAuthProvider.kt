// Stand-in for Firebase Auth's OAuth provider (Firebase Auth is not served here): names the
// provider (for example "twitter.com") a sign-in goes through.
package com.google.firebase.auth

class OAuthProvider private constructor(val providerId: String) {

    class Builder internal constructor(private val providerId: String) {
        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): Builder = Builder(providerId)
    }
}
