/*
 * Base reply that the result classes here extend, holding the state and message keys.
 */
package app.account

import com.google.gson.annotations.SerializedName

open class BaseResult {
    @SerializedName("state")
    var state: String = ""

    @SerializedName("message")
    var message: String = ""

    /**
     * Prints only the two base fields, so subclasses that don't override this show none of their
     * own.
     */
    override fun toString(): String {
        return "BaseResultEntity{" +
                "state='" + state + '\'' +
                ", message='" + message + '\'' +
                '}'
    }
}
