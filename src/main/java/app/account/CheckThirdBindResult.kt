/*
 * Reply adding a string list to the base fields; a missing "list" key leaves the empty ArrayList.
 */
package app.account

import com.google.gson.annotations.SerializedName

class CheckThirdBindResult : BaseResult() {

    @SerializedName("list")
    var list: List<String> = ArrayList()

    override fun toString(): String {
        return "CheckThirdBindResultEntity{" +
                "list=" + list +
                '}'
    }
}
