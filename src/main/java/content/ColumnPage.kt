package content

import cn.tortaren.www.frence.model.ProgramItem
import com.google.gson.annotations.SerializedName

/**
 * One page of a programme column: its picture, its HTML introduction and the programmes.
 */
class ColumnPage {
    @SerializedName("image")
    var image: String? = null

    @SerializedName("content")
    var content: String? = null

    /**
     * The empty default holds when the JSON has no programs key.
     */
    @SerializedName("programs")
    var programs: List<ProgramItem> = ArrayList()
}
