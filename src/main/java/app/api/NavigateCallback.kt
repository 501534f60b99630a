/*
 * Relays the Retrofit outcome of a GetNavigateResponse request to a ResponseCallback, whose
 * default onFailure passes the error on to onError.
 */
package app.api

import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NavigateCallback(private val callback: ResponseCallback<GetNavigateResponse>) : Callback<GetNavigateResponse> {
    override fun onFailure(call: Call<GetNavigateResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetNavigateResponse>,
        response: Response<GetNavigateResponse>
    ) {
        // onSuccess may receive null, because Retrofit's body() is null for error statuses.
        callback.onSuccess(response.body())
    }
}
