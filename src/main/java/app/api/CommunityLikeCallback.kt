/*
 * Connects a CommunityLikeResponse Retrofit call to a ResponseCallback, relaying each outcome
 * directly.
 */
package app.api

import response.CommunityLikeResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityLikeCallback(private val callback: ResponseCallback<CommunityLikeResponse>) : Callback<CommunityLikeResponse> {
    override fun onFailure(call: Call<CommunityLikeResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<CommunityLikeResponse>,
        response: Response<CommunityLikeResponse>
    ) {

        // Every HTTP reply comes here; a non-2xx status yields a null body(), so onSuccess must
        // accept null.
        callback.onSuccess(response.body())
    }
}
