/*
 * Relays the BaseCommunityResponse body or the thrown error of a Retrofit call to a
 * ResponseCallback.
 */
package app.api

import response.BaseCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PostCommunityCallback(private val callback: ResponseCallback<BaseCommunityResponse>) : Callback<BaseCommunityResponse> {
    override fun onFailure(call: Call<BaseCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseCommunityResponse>,
        response: Response<BaseCommunityResponse>
    ) {

        // The status code is not inspected; for non-2xx replies body() is null, and that null
        // reaches onSuccess.
        callback.onSuccess(response.body())
    }
}
