/*
 * Full user profile moved to and from JSON through Gson, covering names, birthday, contact
 * details, address, postcode, certificate type and code, and province. Every field is a plain
 * String defaulting to empty, so missing keys leave "" rather than null, and no value is parsed or
 * checked here.
 */
package app.account

import com.google.gson.annotations.SerializedName

class UserInfo {
    @SerializedName("username")
    var username: String = ""

    @SerializedName("nickname")
    var nickname: String = ""

    @SerializedName("birthday")
    var birthday: String = ""

    @SerializedName("email")
    var email: String = ""

    @SerializedName("name")
    var name: String = ""

    @SerializedName("sex")
    var sex: String = ""

    @SerializedName("address")
    var address: String = ""

    @SerializedName("tel")
    var tel: String = ""

    @SerializedName("phoneNumber")
    var phoneNumber: String = ""

    /**
     * This JSON key is spelled headiconURL with a capital URL, unlike the headiconUrl key used in
     * the other classes here.
     */
    @SerializedName("headiconURL")
    var headiconURL: String = ""

    @SerializedName("postCode")
    var postCode: String = ""

    @SerializedName("certificateType")
    var certificateType: String = ""

    @SerializedName("certificateCode")
    var certificateCode: String = ""

    @SerializedName("province")
    var province: String = ""

    /**
     * Prints all fourteen fields in declaration order, each value wrapped in single quotes.
     */
    override fun toString(): String {
        return "UserInfo{" +
                "username='" + username + '\'' +
                ", nickname='" + nickname + '\'' +
                ", birthday='" + birthday + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", address='" + address + '\'' +
                ", tel='" + tel + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", headiconURL='" + headiconURL + '\'' +
                ", postCode='" + postCode + '\'' +
                ", certificateType='" + certificateType + '\'' +
                ", certificateCode='" + certificateCode + '\'' +
                ", province='" + province + '\'' +
                '}'
    }
}
