// Stand-in for Firebase Auth's credential (Firebase Auth is not served here): a provider's token.
package com.google.firebase.auth

open class AuthCredential internal constructor(val provider: String, internal val token: String)
