/*
 * Holds one program entry as mutable fields that Gson fills by the JSON keys named in
 * @SerializedName, and Serializable lets the whole object be passed along; each field starts empty
 * or zero.
 */
package cn.tortaren.www.frence.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ProgramItem : Serializable{

    @SerializedName("title")
    var title: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("id")
    var id: Int = 0

    @SerializedName("pic")
    var pic: String = ""

    @SerializedName("mediaUrl")
    var mediaUrl: String = ""

    @SerializedName("time")
    var time: String = ""

    override fun toString(): String {
        return "ProgramItem(title='$title', content='$content', id=$id, pic='$pic', mediaUrl='$mediaUrl', time='$time')"
    }


}
