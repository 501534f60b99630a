/*
 * Wraps one page of community posts from JSON: records holds this page's posts, while total, size,
 * current and pages carry the paging counters as sent.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class CommunityRecords : Serializable {
    @SerializedName("records")
    var records = ArrayList<CommunityItem>()
    @SerializedName("total")
    var total = 0
    @SerializedName("size")
    var size = 0
    @SerializedName("current")
    var current = 0
    @SerializedName("pages")
    var pages = 0

    override fun toString(): String {
        return "CommunityRecords(records=$records, total=$total, size=$size, current=$current, pages=$pages)"
    }


}
