/*
 * Describes a splash screen that Gson reads from JSON: an image, a link and two integer settings.
 */
package app.news

import com.google.gson.annotations.SerializedName

class SplashModel {


    /**
     * The defaults of 1 for fullScreen and 3 for duration apply only when the JSON omits those
     * keys.
     */
    @SerializedName("fullScreen")
    var fullScreen = 1

    @SerializedName("duration")
    var duration = 3

    @SerializedName("pic")
    var pic: String = ""

    @SerializedName("url")
    var url: String = ""

    override fun toString(): String {
        return "SplashModel(" +
                "fullScreen=" + fullScreen +
                ", duration=" + duration +
                ", pic='" + pic + '\'' +
                ", url='" + url + '\'' +
                ')'
    }

}
