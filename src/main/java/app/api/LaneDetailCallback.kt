/*
 * Hands the Retrofit results of a GetItemResponse request on to a ResponseCallback.
 */
package app.api

import response.GetItemResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LaneDetailCallback(private val callback: ResponseCallback<GetItemResponse>) : Callback<GetItemResponse> {
    override fun onFailure(call: Call<GetItemResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetItemResponse>,
        response: Response<GetItemResponse>
    ) {
        // HTTP error replies also come here, so onSuccess gets a null body for them.
        callback.onSuccess(response.body())
    }
}
