// Stand-in for Firebase Auth's sign-in result (Firebase Auth is not served here).
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
