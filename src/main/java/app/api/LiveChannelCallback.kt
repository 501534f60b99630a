/*
 * Hands the Retrofit results of a GetLiveChannelResponse request on to a ResponseCallback:
 * transport failures go to onFailure, and any reply goes to onSuccess.
 */
package app.api

import com.TortaRen.ChinaAlbanianNews.network.response.GetLiveChannelResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveChannelCallback(private val callback: ResponseCallback<GetLiveChannelResponse>) : Callback<GetLiveChannelResponse> {
    override fun onFailure(call: Call<GetLiveChannelResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetLiveChannelResponse>,
        response: Response<GetLiveChannelResponse>
    ) {
        // A non-2xx reply also reaches here, with a null body.
        callback.onSuccess(response.body())
    }
}
