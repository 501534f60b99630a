/*
 * Passes a BaseResponse call's body or failure straight from Retrofit to a ResponseCallback.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendCommentCallback(private val callback: ResponseCallback<BaseResponse>) : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {

        // Every status lands here, and a non-2xx reply makes body() null before it reaches
        // onSuccess.
        callback.onSuccess(response.body())
    }
}
