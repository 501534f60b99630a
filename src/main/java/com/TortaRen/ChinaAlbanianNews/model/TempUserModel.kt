/*
 * Holds the session and username returned for a temporary user; Gson fills both fields from the
 * matching JSON keys.
 */
package com.TortaRen.ChinaAlbanianNews.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class TempUserModel : Serializable {
    @SerializedName("session")
    var session: String = ""

    @SerializedName("username")
    var username: String = ""

    override fun toString(): String {
        return "TempUserModel(session='$session', username='$username')"
    }
}
