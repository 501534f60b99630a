package app.account

import com.google.gson.annotations.SerializedName

/**
 * Reply of the user-info request; userInfo is null when the session is not known.
 */
class ApiResponse : BaseResult() {

    /**
     * Gson fills this field from the "userInfo" key; a missing key leaves it null.
     */
    @SerializedName("userInfo")
    var userInfo: UserInfo? = null
}
