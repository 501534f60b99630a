/*
 * Describes one channel group that Gson fills from JSON and ORMLite stores as a row of the
 * homeCategory table.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * @name 频道分组项信息
 */
@DatabaseTable(tableName = "homeCategory")
class CategoryItem : Serializable {
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    var name: String = ""  // 分组名称

    /**
     * ORMLite treats id as the primary key, so two groups with the same id cannot both be stored.
     */
    @SerializedName("id")
    @DatabaseField(columnName = "id", id = true)
    var id: Int = 0 // 分组id

    @SerializedName("type")
    @DatabaseField(columnName = "type")
    var type: Int = 0  // 支持多用途的自定义id

    /**
     * Has no SerializedName, so Gson fills it from a JSON key named orders.
     */
    @DatabaseField(columnName = "orders")
    var orders: Int = 0 // 排序

    @SerializedName("isShowCount")
    @DatabaseField(columnName = "isShowCount")
    var isShowCount: Int = 0   // 直播间是否显示在线人数

    @SerializedName("isRed")
    @DatabaseField(columnName = "isRed")
    var isRed: Int = 0   // 红包样式,1:显示红包样式 ，0：普通样式

    /**
     * Has no DatabaseField, so it is not saved to homeCategory and is empty again when a row is
     * read back.
     */
    var mediaUrl: String = ""  // 直播间视频播放地址
    override fun toString(): String {
        return "CategoryItem(name='$name', id=$id, type=$type, orders=$orders, isShowCount=$isShowCount, isRed=$isRed, mediaUrl='$mediaUrl')"
    }


}
