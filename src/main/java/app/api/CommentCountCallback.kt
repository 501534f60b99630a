/*
 * Passes a BaseCommunityResponse request's body or failure through to a ResponseCallback without
 * change.
 */
package app.api

import response.BaseCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentCountCallback(private val callback: ResponseCallback<BaseCommunityResponse>) : Callback<BaseCommunityResponse> {
    override fun onFailure(call: Call<BaseCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BaseCommunityResponse>,
        response: Response<BaseCommunityResponse>
    ) {

        // Server errors are not separated out: Retrofit returns null from body() for them, and
        // onSuccess gets that null.
        callback.onSuccess(response.body())
    }
}
