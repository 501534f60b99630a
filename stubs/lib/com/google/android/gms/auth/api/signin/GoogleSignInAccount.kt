// Stand-in for Google sign-in's account (Google sign-in can't be had here).
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(val id: String?, val displayName: String?, val email: String?)
