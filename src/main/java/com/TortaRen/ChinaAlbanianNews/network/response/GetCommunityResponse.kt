/*
 * Gson target for a community reply. Unlike the status-based responses, it reports code and ok,
 * and data stays null when the reply omits it.
 */
package com.TortaRen.ChinaAlbanianNews.network.response

import com.TortaRen.ChinaAlbanianNews.model.CommunityRecords
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class GetCommunityResponse : Serializable {
    @SerializedName("code")
    var code: Int = 0

    @SerializedName("message")
    var message: String = ""

    @SerializedName("data")
    var data: CommunityRecords? = null

    @SerializedName("ok")
    var ok = true

    override fun toString(): String {
        return "GetCommunityResponse(code=$code, message='$message', data=$data, ok=$ok)"
    }


}
