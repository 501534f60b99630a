/*
 * Gson model for a titled block with an optional picture and text; data starts as an empty list,
 * so a missing key still gives an iterable list rather than null.
 */
package app.news

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ContentBundle {


    @SerializedName("pic")
     var pic: String? = null

    @SerializedName("content")
     var content: String? = null

    @SerializedName("title")
     var title: String = ""

    @SerializedName("data")
    var data: ArrayList<ContentItem> = ArrayList()

}
