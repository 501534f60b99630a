/*
 * Forwards the BaseCommunityResponse body or transport error of a Retrofit call to a
 * ResponseCallback.
 */
package app.api

import response.BaseCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HotCountCallback(private val callback: ResponseCallback<BaseCommunityResponse>) : Callback<BaseCommunityResponse> {
    override fun onFailure(call: Call<BaseCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseCommunityResponse>,
        response: Response<BaseCommunityResponse>
    ) {

        // HTTP errors are not split off: body() is null for them, and onSuccess receives that
        // null.
        callback.onSuccess(response.body())
    }
}
