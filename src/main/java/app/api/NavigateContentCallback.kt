/*
 * Relays the Retrofit outcome of a GetNavigateContentResponse request to a ResponseCallback,
 * without checking the HTTP status.
 */
package app.api

import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateContentResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NavigateContentCallback(private val callback: ResponseCallback<GetNavigateContentResponse>) : Callback<GetNavigateContentResponse> {
    override fun onFailure(call: Call<GetNavigateContentResponse>, t: Throwable) {
        // Network and body-conversion errors arrive here; an HTTP error status does not.
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetNavigateContentResponse>,
        response: Response<GetNavigateContentResponse>
    ) {
        callback.onSuccess(response.body())
    }
}
