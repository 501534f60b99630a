/*
 * Passes a GetConfigResponse call's body or thrown error straight through to a ResponseCallback.
 */
package app.api

import response.GetConfigResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ThemeCallback(private val callback: ResponseCallback<GetConfigResponse>) : Callback<GetConfigResponse> {
    override fun onFailure(call: Call<GetConfigResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetConfigResponse>,
        response: Response<GetConfigResponse>
    ) {

        // The status is not checked here: non-2xx replies give a null body(), which onSuccess
        // receives.
        callback.onSuccess(response.body())
    }
}
