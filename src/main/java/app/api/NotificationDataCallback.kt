package app.api

import response.GetNotificationDataRequestData
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationDataCallback(private val callback: ResponseCallback<GetNotificationDataRequestData>) : Callback<GetNotificationDataRequestData> {
    override fun onFailure(call: Call<GetNotificationDataRequestData>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetNotificationDataRequestData>,
        response: Response<GetNotificationDataRequestData>
    ) {

        // Retrofit calls this for any HTTP status, and body() is null for non-2xx or empty
        // replies, so onSuccess may receive null.
        callback.onSuccess(response.body())
    }
}
