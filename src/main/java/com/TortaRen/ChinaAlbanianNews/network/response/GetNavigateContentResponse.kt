/*
 * Gson target for the lane list. Data starts as an empty list, so a reply without data gives no
 * lane items rather than null, while status and message report the outcome.
 */
package com.TortaRen.ChinaAlbanianNews.network.response

import com.TortaRen.ChinaAlbanianNews.model.LaneItem
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetNavigateContentResponse : Serializable {
    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: ArrayList<LaneItem> = ArrayList()

    override fun toString(): String {
        return "GetNavigateContentResponse(status=$status, message='$message', data=$data)"
    }


}
