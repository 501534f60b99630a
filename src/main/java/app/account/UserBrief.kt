/*
 * Brief user record of DeviceInfo, a from string, user ID, nickname and head-icon URL; absent JSON
 * keys leave empty strings.
 */
package app.account

import com.google.gson.annotations.SerializedName

class UserBrief {
    @SerializedName("phoneInfo")
    var phoneInfo: DeviceInfo? = null

    @SerializedName("from")
    var from: String = ""

    @SerializedName("userID")
    var userID: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("headiconUrl")
    var headiconUrl: String = ""
}
