/*
 * Describes one list entry that Gson fills from JSON and ORMLite stores in the history table,
 * keyed by id. Only fields marked DatabaseField are saved, so favorite flags, counts, layout
 * settings and nested data keep their initial values when an item is read back from history.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable
import java.util.ArrayList

/**
 * @name 列表内容项信息
 */
@DatabaseTable(tableName = "history")
class ContentItem : Serializable {
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    var title: String = ""

    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    var id: Int = 0

    @SerializedName("pic")
    @DatabaseField(columnName = "pic")
    var pic: String = ""

    /**
     * Starts at -1 rather than 0, so an item whose JSON lacks type keeps -1.
     */
    @SerializedName("type")
    @DatabaseField(columnName = "type")
    var type: Int = -1

    @SerializedName("url")
    @DatabaseField(columnName = "url")
    var url: String = ""

    @SerializedName("category")
    @DatabaseField(columnName = "category")
    var category: String = ""

    @SerializedName("date")
    @DatabaseField(columnName = "date")
    var date: String = ""

    /**
     * Kept only in the database; with no SerializedName, Gson would still fill it from a JSON key
     * named lastModified.
     */
    @DatabaseField(columnName = "lastModified")
    var lastModified: Long = 0L // 最后修改时间

    @SerializedName("favorite")
    var favorite: Int = 0 // 是否收藏  0：未收藏   1：收藏

    @SerializedName("favoriteId")
    var favoriteId: Int = 0 // 取消收藏时的收藏id

    @SerializedName("duration")
    var duration: Int = 0  // 视频时长

    @SerializedName("content")
    var content: String = ""  //视频简介

    @SerializedName("heavy")
    var heavy: Int = 0 //1:重磅推荐

    @SerializedName("startTime")
    var startTime: String = ""  //直播开始时间

    @SerializedName("readNums")
    var readNums: Int = 0  //阅读数

    @SerializedName("commentNums")
    var commentNums: Int = 0  //评论数

    @SerializedName("tags")
    var tags: String = ""  //专辑标签

    /**
     * Null unless the JSON carries a data array; each child is itself a ContentItem and may nest
     * further.
     */
    @SerializedName("data")
    var data: ArrayList<ContentItem>? = null   //子内容列表

    /**
     * Stays 2 when the JSON has no style key.
     */
    @SerializedName("style")
    var style: Int = 2  //专辑标签样式(1:200*200  2： 220*124  3： 100*100)

    @SerializedName("row")
    var row: Int = 1   //目录 显示行数

    @SerializedName("showTitle")
    var showTitle: Int = 1   //1:显示title(默认)，  0：不显示

    @SerializedName("redTitle")
    var redTitle: Int = 0   //1:title显示红色,0：默认颜色

    // 返回标题文字
    fun showTitle(): String{
        // Returns title unchanged; the Int property of the same name is a separate flag and is not
        // read here.
        return title
    }
    override fun toString(): String {
        return "ContentItem(title='$title', id=$id, pic='$pic', type=$type, url='$url', category='$category', date='$date', lastModified=$lastModified, favorite=$favorite, favoriteId=$favoriteId, duration=$duration, content='$content', heavy=$heavy, startTime='$startTime', readNums=$readNums, commentNums=$commentNums, tags='$tags', data=$data, style=$style, row=$row, showTitle=$showTitle, redTitle=$redTitle)"
    }


}
