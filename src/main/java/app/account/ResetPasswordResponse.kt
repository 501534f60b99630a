package app.account

/**
 * Reply of the password reset with a phone PIN: only state and message.
 */
class ResetPasswordResponse : BaseResult()
