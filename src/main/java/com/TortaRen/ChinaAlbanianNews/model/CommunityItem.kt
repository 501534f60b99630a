/*
 * Holds one community post as Gson parses it from JSON, with author, counts and picture paths;
 * CommunityRecords keeps one page of these in records. It is not mapped to any database table.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

class CommunityItem : Serializable {
    @SerializedName("contentId")
    var contentId: Int = 0   //父类Id
    @SerializedName("contentText")
    var contentText: String = ""  //评论内容
    @SerializedName("title")
    var title: String = ""  //标题
    /**
     * Stays null when the JSON has no filePaths key, so readers must check for null before
     * indexing.
     */
    @SerializedName("filePaths")
    var filePaths: ArrayList<String>? = null //封面图
    @SerializedName("userAvatar")
    var userAvatar: String? = null    //用户头像
    @SerializedName("userName")
    var userName: String = ""    //用户名称
    @SerializedName("likeNum")
    var likeNum: Int = 0    //点赞总数
    @SerializedName("collectNum")
    var collectNum: Int = 0    //收藏总数
    @SerializedName("tag")
    var tag: String? = null    //标签
    @SerializedName("createdTime")
    var createdTime: String = "" //发帖时间
    @SerializedName("hot")
    var hot: Int = 0   //0 ：非热门, 1：热门
    /**
     * Unlike hot, state is left out of toString, so it never shows in logged output.
     */
    @SerializedName("state")
    var state: Int = 0   //类型:0服务平台, 1CRI
    @SerializedName("commentsNum")
    var commentsNum: Int = 0   //评论数

    override fun toString(): String {
        return "CommunityItem(contentId=$contentId, contentText='$contentText', title='$title', filePaths=$filePaths, userAvatar=$userAvatar, userName='$userName', likeNum=$likeNum, collectNum=$collectNum, tag=$tag, createdTime='$createdTime', hot=$hot, commentsNum=$commentsNum)"
    }


}
