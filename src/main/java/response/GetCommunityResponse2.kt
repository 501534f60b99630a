package response

import app.news.CommunityDetail
import com.google.gson.annotations.SerializedName

class GetCommunityResponse2 {

    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: CommunityDetail? = null


    @SerializedName("ok")
    var ok = true

    override fun toString(): String {
        // The label printed here reads GetCommunityResponse, not GetCommunityResponse2, so logs
        // show the shorter name.
        return "GetCommunityResponse(code=$code, message='$message', data=$data, ok=$ok)"
    }


}
