/*
 * Passes a BaseResponse call's body or failure through to a ResponseCallback, unchanged.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeNewsCallback(private val callback: ResponseCallback<BaseResponse>) : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {

        // No status check: Retrofit's body() is null for error codes, and onSuccess gets it
        // anyway.
        callback.onSuccess(response.body())
    }
}
