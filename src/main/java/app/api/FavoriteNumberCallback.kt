/*
 * Hands a FavoritesNumberResponse call's parsed body or network error straight to the wrapped
 * ResponseCallback.
 */
package app.api

import response.FavoritesNumberResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavoriteNumberCallback(private val callback: ResponseCallback<FavoritesNumberResponse>) : Callback<FavoritesNumberResponse> {
    override fun onFailure(call: Call<FavoritesNumberResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<FavoritesNumberResponse>,
        response: Response<FavoritesNumberResponse>
    ) {

        // Retrofit calls this for every status, and body() is null unless the code is 2xx, so
        // onSuccess may see null.
        callback.onSuccess(response.body())
    }
}
