// Stand-in for the Facebook SDK's CallbackManager (Facebook sign-in can't be had here): it keeps
// the callback a LoginButton registers and hands it the sign-in's outcome.
package com.facebook

import android.content.Intent
import com.facebook.login.LoginResult

interface CallbackManager {

    /** No Facebook screen is started by the stand-in, so no activity result is ever its own. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManagerImpl()
    }
}

internal class CallbackManagerImpl : CallbackManager {
    var loginCallback: FacebookCallback<LoginResult>? = null

    /**
     * Always false here, while the SDK's manager passes the result of its own sign-in screen to
     * the callback.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    /** Delivers a finished sign-in: a result, or null when no account was signed in (cancelled). */
    fun deliver(result: LoginResult?) {
        val callback = loginCallback ?: return
        if (result != null) callback.onSuccess(result) else callback.onCancel()
    }
}
