// Stand-in for Google sign-in (Google sign-in can't be had here): see GoogleSignInClient.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task

object GoogleSignIn {

    /** Status code of a sign-in the user left without picking an account. */
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(activity, options)

    /** The account the sign-in screen picked, or a failed task when it picked none. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(GoogleSignInClient.EXTRA_ID)
            ?: return Task.failure(ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"))
        return Task.success(GoogleSignInAccount(id, data.getStringExtra(GoogleSignInClient.EXTRA_NAME), data.getStringExtra(GoogleSignInClient.EXTRA_EMAIL)))
    }
}
