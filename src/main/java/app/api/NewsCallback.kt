/*
 * Relays the Retrofit outcome of a GetNewsResponse request to a ResponseCallback.
 */
package app.api

import com.TortaRen.ChinaAlbanianNews.network.response.GetNewsResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewsCallback(private val callback: ResponseCallback<GetNewsResponse>) : Callback<GetNewsResponse> {
    override fun onFailure(call: Call<GetNewsResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetNewsResponse>,
        response: Response<GetNewsResponse>
    ) {
        // Because the status code is not checked, a failed HTTP reply reaches onSuccess as a null
        // body.
        callback.onSuccess(response.body())
    }
}
