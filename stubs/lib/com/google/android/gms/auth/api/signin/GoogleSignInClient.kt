// Stand-in for Google sign-in's client (Google sign-in can't be had here): its sign-in intent
// carries the account given by the setting "google.account" ("id,name,email"), as if the user had
// picked it on Google's screen; without the setting it carries none (cancelled). The app gets the
// intent back in onActivityResult.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {

    val signInIntent: Intent
        get() {
            val intent = Intent(ACTION_SIGN_IN).setPackage(context.packageName)
            System.getProperty("google.account")?.split(",")?.map { it.trim() }?.let { account ->
                intent.putExtra(EXTRA_ID, account[0])
                intent.putExtra(EXTRA_NAME, account.getOrNull(1))
                if (options.emailRequested) intent.putExtra(EXTRA_EMAIL, account.getOrNull(2))
            }
            return intent
        }

    internal companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val EXTRA_ID = "id"
        const val EXTRA_NAME = "displayName"
        const val EXTRA_EMAIL = "email"
    }
}
