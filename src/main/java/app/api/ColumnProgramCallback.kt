/*
 * Wraps a ResponseCallback so a Retrofit GetColumnProgramResponse call can report to it directly.
 */
package app.api

import response.GetColumnProgramResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ColumnProgramCallback(private val callback: ResponseCallback<GetColumnProgramResponse>) : Callback<GetColumnProgramResponse> {
    override fun onFailure(call: Call<GetColumnProgramResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetColumnProgramResponse>,
        response: Response<GetColumnProgramResponse>
    ) {
        // onResponse fires for any HTTP reply, so a failed status reaches onSuccess with a null
        // body.
        callback.onSuccess(response.body())
    }
}
