package app.api

import response.GetCommunityResponse2
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SingleCommunityCallback(private val callback: ResponseCallback<GetCommunityResponse2>) : Callback<GetCommunityResponse2> {
    override fun onFailure(call: Call<GetCommunityResponse2>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetCommunityResponse2>,
        response: Response<GetCommunityResponse2>
    ) {
        // Non-2xx statuses arrive here with body() null, so the receiving callback must handle a
        // null response.
        callback.onSuccess(response.body())
    }
}
