/*
 * Adapts a Retrofit GetDetailResponse callback onto a ResponseCallback, forwarding bodies and
 * errors unchanged.
 */
package app.api

import response.GetDetailResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DetailCallback(private val callback: ResponseCallback<GetDetailResponse>) : Callback<GetDetailResponse> {
    override fun onFailure(call: Call<GetDetailResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetDetailResponse>,
        response: Response<GetDetailResponse>
    ) {
        // Reached for any HTTP status; a failed status leaves body() null, which is passed on as
        // success.
        callback.onSuccess(response.body())
    }
}
