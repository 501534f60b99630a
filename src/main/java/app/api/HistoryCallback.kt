/*
 * Bridges a GetHistoryResponse Retrofit call to a ResponseCallback with no processing in between.
 */
package app.api

import response.GetHistoryResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HistoryCallback(private val callback: ResponseCallback<GetHistoryResponse>) : Callback<GetHistoryResponse> {
    override fun onFailure(call: Call<GetHistoryResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetHistoryResponse>,
        response: Response<GetHistoryResponse>
    ) {
        // Non-2xx replies also land here, with a null body() that is forwarded to onSuccess.
        callback.onSuccess(response.body())
    }
}
