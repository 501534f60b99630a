/*
 * Relays a BaseResponse request's outcome from Retrofit to the wrapped ResponseCallback.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeCommentCallback(private val callback: ResponseCallback<BaseResponse>) : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {
        // Any status reaches this point, so a non-2xx reply gives onSuccess a null body.
        callback.onSuccess(response.body())
    }
}
