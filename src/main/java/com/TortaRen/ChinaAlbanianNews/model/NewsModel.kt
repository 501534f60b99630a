/*
 * Splits a category page response into top, the pinned items, and data, the main list; both start
 * empty, so a missing key yields an empty list.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * 分类页列表返回数据
 */
class NewsModel : Serializable{

    @SerializedName("top")
    var top: ArrayList<ContentItem> = ArrayList() //类型为5的置顶图片标签

    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList() //具体的列表

    override fun toString(): String {
        return "NewsModel(top=$top, data=$data)"
    }

}
