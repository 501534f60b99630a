/*
 * Adapts Retrofit's callback for a GetCommentResponse call to the app's two-method
 * ResponseCallback.
 */
package app.api

import response.GetCommentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentCallback(private val callback: ResponseCallback<GetCommentResponse>) : Callback<GetCommentResponse> {
    override fun onFailure(call: Call<GetCommentResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetCommentResponse>,
        response: Response<GetCommentResponse>
    ) {
        // No status check happens here; Retrofit gives a null body() on non-2xx codes and it is
        // forwarded.
        callback.onSuccess(response.body())
    }
}
