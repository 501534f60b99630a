// Stand-in for the Facebook SDK's error (Facebook sign-in can't be had here).
package com.facebook

class FacebookException(message: String?) : RuntimeException(message)
