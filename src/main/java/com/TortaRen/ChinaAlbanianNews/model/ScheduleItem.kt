/*
 * Describes one programme in a schedule, with its media address, start and end times as strings,
 * and its group in columnId.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 节目单bean
 */
class ScheduleItem : Serializable {
    @SerializedName("title")
    var title: String = ""  // 节目标题

    @SerializedName("pic")
    var pic: String = ""  // 节目图片

    @SerializedName("content")
    var content: String = ""  // 节目简介

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""  // 节目播放地址

    @SerializedName("time")
    var time: String = ""  // 节目开始时间

    @SerializedName("endTime")
    var endTime: String = ""  // 节目结束时间

    @SerializedName("id")
    var id: Int = 0  // 节目Id

    @SerializedName("columnId")
    var columnId: Int = 0  // 分组类别Id

    /**
     * Has no SerializedName, so Gson fills it only from a JSON key named status; otherwise it
     * stays 0.
     */
    var status: Int = 0  // 播放状态 0,1,2



}
