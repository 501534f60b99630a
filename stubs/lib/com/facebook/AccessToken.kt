// Stand-in for the Facebook SDK's access token (Facebook sign-in can't be had here): a token the
// stand-in LoginManager hands out for the account given by the setting "facebook.account".
package com.facebook

class AccessToken internal constructor(
    val token: String,
    val userId: String,
    internal val name: String,
    internal val email: String
) {
    companion object {
        /** The token of the current Facebook sign-in; LoginManager.logOut clears it. */
        @JvmStatic
        var currentAccessToken: AccessToken? = null
            internal set

        /** Every token handed out, so the stand-in Firebase Auth can read the account behind one. */
        internal val issued = HashMap<String, AccessToken>()
    }
}
