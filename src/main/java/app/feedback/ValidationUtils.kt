package app.feedback

/**
 * The passport's checks of user names and passwords before a request is sent.
 */
object ValidationUtils {

    private val email = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$")
    /**
     * Accepts 6 to 15 digits with an optional leading plus; spaces or dashes fail, so "+12 345678"
     * does not match.
     */
    private val phone = Regex("^\\+?[0-9]{6,15}$")

    fun isEmail(text: String): Boolean = email.matches(text)

    fun isPhoneNumber(text: String): Boolean = phone.matches(text)

    /** The sign-up password rule: 6 to 20 characters. */
    fun isLengthValid(password: String): Boolean = password.length in 6..20
}
