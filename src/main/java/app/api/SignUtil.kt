package app.api

import java.security.MessageDigest

object SignUtil {

    object Signer {
        /**
         * Signs the request data with the server date: the MD5 hex of the data's entries sorted by
         * key, joined as "key=value&...", followed by "date=<yyyyMMdd>".
         */
        fun sign(date: String, data: Map<String, Any>): String {
            // For data {b=2, a=1} the hashed text is "a=1&b=2&date=" plus the date; an empty map
            // hashes only "date=" plus the date.
            val text = data.toSortedMap().entries.joinToString("") { "${it.key}=${it.value}&" } + "date=$date"
            return MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        }
    }
}
