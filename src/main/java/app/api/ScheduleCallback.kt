/*
 * Forwards a GetScheduleResponse call's result or transport error to the wrapped ResponseCallback.
 */
package app.api

import response.GetScheduleResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScheduleCallback(private val callback: ResponseCallback<GetScheduleResponse>) : Callback<GetScheduleResponse> {
    override fun onFailure(call: Call<GetScheduleResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetScheduleResponse>,
        response: Response<GetScheduleResponse>
    ) {
        // Called for any HTTP reply, so a failed status shows up in onSuccess as a null body.
        callback.onSuccess(response.body())
    }
}
