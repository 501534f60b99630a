/*
 * Relays the outcome of a FavoriteResponse request to a ResponseCallback, unchanged.
 */
package app.api

import response.FavoriteResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionActionCallback(private val callback: ResponseCallback<FavoriteResponse>) : Callback<FavoriteResponse> {
    override fun onFailure(call: Call<FavoriteResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<FavoriteResponse>,
        response: Response<FavoriteResponse>
    ) {
        // Error statuses also arrive here; body() is then null, and that null is handed to
        // onSuccess as is.
        callback.onSuccess(response.body())
    }
}
