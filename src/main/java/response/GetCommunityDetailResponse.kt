package response

import app.news.CommunityDetail
import com.google.gson.annotations.SerializedName

class GetCommunityDetailResponse {

    /**
     * This envelope uses code where the others use status.
     */
    @SerializedName("code")
    var code = 0

    @SerializedName("message")
    var message = ""

    @SerializedName("data")
    var data: CommunityDetail? = null


    /**
     * ok stays true when the JSON has no ok key.
     */
    @SerializedName("ok")
    var ok = true

    override fun toString(): String {
        // The label printed here reads GetCommunityResponse, not GetCommunityDetailResponse, so
        // logs show the shorter name.
        return "GetCommunityResponse(code=$code, message='$message', data=$data, ok=$ok)"
    }


}
