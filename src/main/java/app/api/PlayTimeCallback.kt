/*
 * Connects a BaseResponse Retrofit call to a ResponseCallback, passing errors and bodies straight
 * through.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PlayTimeCallback(private val callback: ResponseCallback<BaseResponse>) : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {

        // Error statuses arrive here as well, and their null body() is handed to onSuccess.
        callback.onSuccess(response.body())
    }
}
