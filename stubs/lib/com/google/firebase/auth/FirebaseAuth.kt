// Stand-in for Firebase Auth (not served here): it keeps a user per provider account and the
// current user. A Facebook credential is resolved through the stand-in Facebook SDK's tokens; a
// sign-in with an OAuth provider such as "twitter.com" takes the account given by the setting
// "<name>.account" ("id,name,email", e.g. "twitter.account"), as if the user had picked it on the
// provider's screen; without it the sign-in fails.
package com.google.firebase.auth

import android.app.Activity
import com.facebook.AccessToken
import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseAuth private constructor() {

    /** Users by provider and the provider's own id of the account. */
    private val users = HashMap<String, FirebaseUser>()

    var currentUser: FirebaseUser? = null
        private set

    /** A sign-in started in another activity and not finished yet; the stand-in's finish at once. */
    var pendingAuthResult: Task<AuthResult>? = null
        private set

    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Only Facebook credentials resolve here. A credential from any other provider always
        // fails, unlike Firebase.
        val token = (if (credential.provider == FacebookAuthProvider.PROVIDER_ID) AccessToken.issued[credential.token] else null)
            ?: return Task.failure(FirebaseAuthException("The credential is not valid"))
        return Task.success(AuthResult(signIn(credential.provider, token.userId, token.name, token.email)))
    }

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val account = System.getProperty(provider.providerId.substringBefore(".") + ".account")?.split(",")?.map { it.trim() }
            ?: return Task.failure(FirebaseAuthException("The sign-in was cancelled"))
        return Task.success(AuthResult(signIn(provider.providerId, account[0], account.getOrNull(1), account.getOrNull(2))))
    }

    private fun signIn(provider: String, id: String, name: String?, email: String?): FirebaseUser {
        val user = users.getOrPut("$provider/$id") { FirebaseUser(UUID.randomUUID().toString(), name, email) }
        currentUser = user
        return user
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseAuthException(message: String) : Exception(message)
