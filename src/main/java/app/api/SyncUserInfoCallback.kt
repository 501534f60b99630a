/*
 * Relays a BaseResponse request's result or failure from Retrofit to a ResponseCallback as is.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SyncUserInfoCallback(private val callback: ResponseCallback<BaseResponse>) : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {

        // Error statuses also end up here, with body() null, and that null is passed to onSuccess.
        callback.onSuccess(response.body())
    }
}
