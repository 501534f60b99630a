/*
 * Gson target for the live channel list. Data starts as an empty list, so a reply without data
 * gives no channels rather than null, while status and message report the outcome.
 */
package com.TortaRen.ChinaAlbanianNews.network.response

import com.TortaRen.ChinaAlbanianNews.model.LiveModel
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetLiveChannelResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: ArrayList<LiveModel> = ArrayList()


    override fun toString(): String {
        return "GetLiveChannelResponse(status=$status, message='$message', data=$data)"
    }


}
