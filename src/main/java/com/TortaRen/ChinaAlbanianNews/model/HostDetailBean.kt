/*
 * Holds a host's id, name and URL as nullable strings parsed from JSON; any missing key stays
 * null.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 描述: 主机
 */
class HostDetailBean : Serializable{
    @SerializedName("hostId")
    var hostId: String? = null

    @SerializedName("hostName")
    var hostName: String? = null

    @SerializedName("hostUrl")
    var hostUrl: String? = null
}
