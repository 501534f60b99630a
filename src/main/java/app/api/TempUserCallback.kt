/*
 * Bridges a call returning BasicResponse<TempUserModel> to a ResponseCallback; the generic type
 * must match the Retrofit call's declared type exactly.
 */
package app.api

import response.BasicResponse
import com.TortaRen.ChinaAlbanianNews.model.TempUserModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TempUserCallback(private val callback: ResponseCallback<BasicResponse<TempUserModel>>) : Callback<BasicResponse<TempUserModel>> {
    override fun onFailure(call: Call<BasicResponse<TempUserModel>>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<BasicResponse<TempUserModel>>,
        response: Response<BasicResponse<TempUserModel>>
    ) {

        // Runs for every HTTP status; Retrofit's body() is null unless the code is 2xx, so
        // onSuccess may receive null.
        callback.onSuccess(response.body())
    }
}
