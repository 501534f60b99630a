/*
 * Forwards a GetFavoriteResponse call's result or transport error to the wrapped ResponseCallback.
 */
package app.api

import response.GetFavoriteResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CollectionDataCallback(private val callback: ResponseCallback<GetFavoriteResponse>) : Callback<GetFavoriteResponse> {
    override fun onFailure(call: Call<GetFavoriteResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetFavoriteResponse>,
        response: Response<GetFavoriteResponse>
    ) {
        // Status codes are not checked: a non-2xx reply makes body() null, which onSuccess must
        // tolerate.
        callback.onSuccess(response.body())
    }
}
