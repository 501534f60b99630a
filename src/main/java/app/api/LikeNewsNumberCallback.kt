package app.api

import response.GetSectionResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LikeNewsNumberCallback(private val callback: ResponseCallback<GetSectionResponse>) : Callback<GetSectionResponse> {
    override fun onFailure(call: Call<GetSectionResponse>, t: Throwable) {
        callback.onFailure(t)
    }

    override fun onResponse(
        call: Call<GetSectionResponse>,
        response: Response<GetSectionResponse>
    ) {
        callback.onSuccess(response.body())
    }
}
