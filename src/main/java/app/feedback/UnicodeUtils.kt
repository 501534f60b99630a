package app.feedback

/**
 * The passport's "unicode" encoding of text values: every character as a \uXXXX sequence.
 */
object UnicodeUtils {

    fun escapeUnicode(text: String): String =
        text.map { "\\u%04x".format(it.code) }.joinToString("")

    /** Turns every \uXXXX sequence back into its character; null gives "". */
    fun unescapeUnicode(text: String?): String =
        Regex("\\\\u([0-9a-fA-F]{4})").replace(text ?: "") { it.groupValues[1].toInt(16).toChar().toString() }
}
