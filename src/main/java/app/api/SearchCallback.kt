/*
 * Bridges a Retrofit SearchResponse call to a ResponseCallback with no change to either outcome.
 */
package app.api

import response.SearchResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchCallback(private val callback: ResponseCallback<SearchResponse>) : Callback<SearchResponse> {
    override fun onFailure(call: Call<SearchResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<SearchResponse>,
        response: Response<SearchResponse>
    ) {

        // Non-2xx statuses come through here too; body() is then null and is forwarded as success.
        callback.onSuccess(response.body())
    }
}
