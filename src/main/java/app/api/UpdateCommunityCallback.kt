/*
 * Forwards a BaseCommunityResponse Retrofit call's outcome to the wrapped ResponseCallback without
 * processing.
 */
package app.api

import response.BaseCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpdateCommunityCallback(private val callback: ResponseCallback<BaseCommunityResponse>) : Callback<BaseCommunityResponse> {
    override fun onFailure(call: Call<BaseCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseCommunityResponse>,
        response: Response<BaseCommunityResponse>
    ) {

        // onResponse covers error statuses too, and for them body() is null, so onSuccess can get
        // null.
        callback.onSuccess(response.body())
    }
}
