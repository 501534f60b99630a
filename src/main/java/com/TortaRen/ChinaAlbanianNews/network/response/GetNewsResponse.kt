/*
 * Gson target for a news reply. Unlike the list responses, data is a single NewsModel, which
 * defaults to an empty instance when the reply omits it.
 */
package com.TortaRen.ChinaAlbanianNews.network.response

import com.TortaRen.ChinaAlbanianNews.model.NewsModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetNewsResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: NewsModel = NewsModel()

    override fun toString(): String {
        return "GetNewsResponse(status=$status, message='$message', data=$data)"
    }


}
