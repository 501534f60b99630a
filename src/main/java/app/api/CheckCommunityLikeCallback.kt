/*
 * Bridges a Retrofit call returning IntDataResponse to a ResponseCallback, passing errors and
 * bodies straight through.
 */
package app.api

import response.IntDataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CheckCommunityLikeCallback(private val callback: ResponseCallback<IntDataResponse>) : Callback<IntDataResponse> {
    override fun onFailure(call: Call<IntDataResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<IntDataResponse>,
        response: Response<IntDataResponse>
    ) {

        // Runs for every HTTP status, and Retrofit's body() is null for non-2xx replies, so
        // onSuccess can receive null.
        callback.onSuccess(response.body())
    }
}
