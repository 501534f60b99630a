// Stand-in for Google sign-in's options (Google sign-in can't be had here): what the app asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions internal constructor(val idTokenClientId: String?, val emailRequested: Boolean) {

    class Builder(options: GoogleSignInOptions) {
        private var idTokenClientId = options.idTokenClientId
        private var emailRequested = options.emailRequested

        fun requestIdToken(serverClientId: String): Builder = apply { idTokenClientId = serverClientId }

        fun requestEmail(): Builder = apply { emailRequested = true }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(idTokenClientId, emailRequested)
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(null, false)
    }
}
