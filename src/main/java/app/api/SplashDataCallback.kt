/*
 * Forwards a GetSplashResponse call's parsed body or network error to the wrapped
 * ResponseCallback.
 */
package app.api

import response.GetSplashResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashDataCallback(private val callback: ResponseCallback<GetSplashResponse>) : Callback<GetSplashResponse> {
    override fun onFailure(call: Call<GetSplashResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetSplashResponse>,
        response: Response<GetSplashResponse>
    ) {

        // Any HTTP status triggers this, so a non-2xx reply gives onSuccess a null body.
        callback.onSuccess(response.body())
    }
}
