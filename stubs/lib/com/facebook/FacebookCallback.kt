// Stand-in for the Facebook SDK's callback of a sign-in (Facebook sign-in can't be had here).
package com.facebook

interface FacebookCallback<T> {
    fun onSuccess(result: T)

    fun onCancel()

    fun onError(error: FacebookException)
}
