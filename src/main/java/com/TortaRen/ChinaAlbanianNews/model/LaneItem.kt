package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class LaneItem : Serializable {

    @SerializedName("title")
    var title: String = ""  // 栏目名称

    @SerializedName("id")
    var id: Int = 0  // 栏目ID

    @SerializedName("showTitle")
    var showTitle: Int = 1  // 0:不显示标题, 1:显示(默认)

    /**
     * Unknown style values fall to 0 by default when the key is missing; callers choose the layout
     * from this number.
     */
    @SerializedName("style")
    var style: Int = 0  // 栏目样式
    // 1:首页横向样式(类型标签),2:顶部轮播图
    // 3:置顶资讯,4:首页纵向资讯列表,5: 多图资讯列表  //6：竖向班青活动
    // 7:直播列表竖向,8:音频横向样式,9:首页专辑横向
    // 10:顶部资讯滚动  // 11:合并的热点样式  新闻+评论
    // 12:mohoRank 280*140 //13:宽高 445*251
    // 106:类型标签2 //107:类型标签3

    @SerializedName("row")
    var row: Int = 0  // 排列行数

    @SerializedName("showDetail")
    var showDetail: Int = 0  // =1显示栏目简介

    /**
     * Zero is also the default when the key is absent, so a missing value reads the same as type
     * 0.
     */
    @SerializedName("ad")
    var ad: Int = 0  // type   0，1,2  (广告位置--头部｜尾部)

    /**
     * Starts empty, not null, so a column without data can be iterated with no null check.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList()


    override fun toString(): String {
        return "LaneItem(title='$title', id=$id, showTitle=$showTitle, style=$style, row=$row, showDetail=$showDetail, ad=$ad, data=$data)"
    }


}
