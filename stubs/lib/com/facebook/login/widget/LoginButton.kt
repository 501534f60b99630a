// Stand-in for the Facebook SDK's sign-in button (Facebook sign-in can't be had here): a click
// signs in through the stand-in LoginManager and tells the registered callback.
package com.facebook.login.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import com.facebook.CallbackManager
import com.facebook.CallbackManagerImpl
import com.facebook.FacebookCallback
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class LoginButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Button(context, attrs) {

    private var permissions: List<String> = emptyList()
    private var callbackManager: CallbackManagerImpl? = null

    init {
        setOnClickListener {
            // Without registerCallback, a click signs nothing in here. The SDK's button signs in
            // regardless.
            callbackManager?.deliver(LoginManager.getInstance().logIn(permissions))
        }
    }

    fun setPermissions(vararg permissions: String) {
        this.permissions = permissions.toList()
    }

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callbackManager = (callbackManager as CallbackManagerImpl).also { it.loginCallback = callback }
    }
}
