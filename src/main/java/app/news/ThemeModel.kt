/*
 * Wraps a single theme name that Gson fills from the "theme" key, left empty if that key is
 * absent.
 */
package app.news

import com.google.gson.annotations.SerializedName

class ThemeModel {

    @SerializedName("theme")
    var theme: String = ""

    override fun toString(): String {
        return "ThemeModel(" +
                "theme='" + theme + '\'' +
                ')'
    }


}
