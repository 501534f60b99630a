/*
 * Relays a BaseCommunityResponse call's result to a ResponseCallback, mapping Retrofit's two
 * outcomes one-to-one.
 */
package app.api

import response.BaseCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeleteCommunityCallback(private val callback: ResponseCallback<BaseCommunityResponse>) : Callback<BaseCommunityResponse> {
    override fun onFailure(call: Call<BaseCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseCommunityResponse>,
        response: Response<BaseCommunityResponse>
    ) {

        // The status code is ignored; Retrofit's body() is null for non-2xx, and that null goes to
        // onSuccess.
        callback.onSuccess(response.body())
    }
}
