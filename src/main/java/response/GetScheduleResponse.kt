/*
 * A status envelope whose data is a list of ScheduleItem entries; the list starts empty when the
 * reply leaves data out.
 */
package response

import com.TortaRen.ChinaAlbanianNews.model.ScheduleItem
import com.google.gson.annotations.SerializedName

class GetScheduleResponse {
    @SerializedName("status")
    var status = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: ArrayList<ScheduleItem> = arrayListOf()


}
