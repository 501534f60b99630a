/*
 * Carries one live room's id, title, description, cover picture and stream address as read by Gson
 * from JSON; missing keys keep the empty-string or zero defaults.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LiveModel : Serializable {
    @SerializedName("id")
    var id: Int = 0  // 直播间Id

    @SerializedName("title")
    var title: String = ""  // 直播间标题

    @SerializedName("content")
    var content: String = ""  // 简介

    @SerializedName("pic")
    var pic: String = ""  // 直播封面

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""  // 直播地址


    override fun toString(): String {
        return "LiveModel(id=$id, title='$title', content='$content', pic='$pic', mediaUrl='$mediaUrl')"
    }


}
