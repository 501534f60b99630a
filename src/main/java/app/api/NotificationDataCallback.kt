package app.api

import response.GetNotificationDataResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapts Retrofit's callback for a GetNotificationDataResponse call to the app's ResponseCallback,
 * forwarding each outcome directly.
 */
class NotificationDataCallback(private val callback: ResponseCallback<GetNotificationDataResponse>) : Callback<GetNotificationDataResponse> {
    override fun onFailure(call: Call<GetNotificationDataResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetNotificationDataResponse>,
        response: Response<GetNotificationDataResponse>
    ) {

        // onResponse covers every HTTP status; body() is null for non-2xx replies, so onSuccess
        // can receive null.
        callback.onSuccess(response.body())
    }
}
