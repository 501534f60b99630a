/*
 * Carries one article's detail as parsed by Gson, including media URLs, favorite status and a list
 * of related ContentItem entries. Every field has a non-null default, so absent keys give 0, empty
 * strings or an empty list.
 */
package app.news

import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ContentDetail {


    @SerializedName("title")
     var title: String = ""

    @SerializedName("id")
     var id: Int = 0

    @SerializedName("content")
     var content: String = ""

    @SerializedName("pic")
     var pic: String = ""

    @SerializedName("author")
     var author: String = ""

    @SerializedName("source")
     var source: String = ""

    @SerializedName("category")
     var category: String = ""

    @SerializedName("categoryId")
     var categoryId: Int = 0

    @SerializedName("audioUrl")
     var audioUrl: String = ""

    @SerializedName("videoUrl")
     var videoUrl: String = ""

    @SerializedName("favorite")
     var favorite: Int = 0

    @SerializedName("favoriteId")
     var favoriteId: Int = 0

    @SerializedName("date")
     var date: String = ""

    @SerializedName("related")
    var related: ArrayList<ContentItem> = ArrayList()

    /**
     * Output is labelled DetailModel rather than the class name, so search logs by that label.
     * Related entries print through ArrayList's own toString, which in turn calls each
     * ContentItem's toString.
     */
    override fun toString(): String {
        return "DetailModel(title='" + title + "', id=" + id + ", content='" + content + "', pic='" + pic + "', author='" + author + "', source='" + source + "', category='" + category + "', categoryId=" + categoryId + ", audioUrl='" + audioUrl + "', videoUrl='" + videoUrl + "', favorite=" + favorite + ", favoriteId=" + favoriteId + ", date='" + date + "', related=" + related + ")"
    }
}
