/*
 * Hands the Retrofit results of a GetViewerCountResponse request on to a ResponseCallback.
 */
package app.api

import response.GetViewerCountResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeNewsNumberCallback(private val callback: ResponseCallback<GetViewerCountResponse>) : Callback<GetViewerCountResponse> {
    override fun onFailure(call: Call<GetViewerCountResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetViewerCountResponse>,
        response: Response<GetViewerCountResponse>
    ) {
        // Replies with an HTTP error status arrive here as well, and Retrofit gives them a null
        // body.
        callback.onSuccess(response.body())
    }
}
