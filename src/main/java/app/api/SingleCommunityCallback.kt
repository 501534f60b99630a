/*
 * Adapts a GetCommunityDetailResponse Retrofit callback to a ResponseCallback, relaying each of
 * its two outcomes unchanged.
 */
package app.api

import response.GetCommunityDetailResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SingleCommunityCallback(private val callback: ResponseCallback<GetCommunityDetailResponse>) : Callback<GetCommunityDetailResponse> {
    override fun onFailure(call: Call<GetCommunityDetailResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetCommunityDetailResponse>,
        response: Response<GetCommunityDetailResponse>
    ) {
        // No status filtering happens: Retrofit's body() is null on error codes, and onSuccess
        // must cope with that null.
        callback.onSuccess(response.body())
    }
}
