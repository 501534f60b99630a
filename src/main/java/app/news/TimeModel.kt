/*
 * Gson target for one "time" string, left empty when the key is missing.
 */
package app.news

import com.google.gson.annotations.SerializedName

class TimeModel {


    @SerializedName("time")
    var time: String = ""
}
