/*
 * Ignores both the reply and any error of a BaseResponse call, so a request can be sent without
 * handling its result.
 */
package app.api

import response.BaseResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NoOpCallback : Callback<BaseResponse> {
    override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
        // No operation
    }

    override fun onResponse(
        call: Call<BaseResponse>,
        response: Response<BaseResponse>
    ) {
        // No operation
    }
}
