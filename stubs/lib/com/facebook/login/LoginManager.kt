// Stand-in for the Facebook SDK's LoginManager (Facebook sign-in can't be had here): signing in
// takes the account given by the setting "facebook.account" ("id,name,email"), as if the user had
// chosen it on Facebook's screen; without the setting the sign-in is cancelled.
package com.facebook.login

import com.facebook.AccessToken
import java.util.UUID

class LoginManager private constructor() {

    /** Signs the account of the setting in, or gives null (cancelled) without one. */
    internal fun logIn(permissions: List<String>): LoginResult? {
        val account = System.getProperty("facebook.account")?.split(",")?.map { it.trim() } ?: return null
        val token = AccessToken(UUID.randomUUID().toString(), account[0], account.getOrElse(1) { "" }, account.getOrElse(2) { "" })
        AccessToken.issued[token.token] = token
        AccessToken.currentAccessToken = token
        return LoginResult(token, permissions.toSet())
    }

    fun logOut() {
        AccessToken.currentAccessToken = null
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
