// Stand-in for Google Play services' ApiException (Google sign-in can't be had here).
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
