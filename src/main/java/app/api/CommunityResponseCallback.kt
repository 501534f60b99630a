/*
 * Forwards the GetCommunityResponse body or the thrown error from a Retrofit call to the supplied
 * ResponseCallback.
 */
package app.api

import com.TortaRen.ChinaAlbanianNews.network.response.GetCommunityResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommunityResponseCallback(private val callback: ResponseCallback<GetCommunityResponse>) :  Callback<GetCommunityResponse> {
    override fun onFailure(call: Call<GetCommunityResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetCommunityResponse>,
        response: Response<GetCommunityResponse>
    ) {
        // Because onResponse covers error statuses too, onSuccess receives null whenever the reply
        // is not 2xx.
        callback.onSuccess(response.body())
    }
}
