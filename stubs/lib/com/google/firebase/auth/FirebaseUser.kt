// Stand-in for Firebase Auth's user (Firebase Auth is not served here).
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String, val displayName: String?, val email: String?)
