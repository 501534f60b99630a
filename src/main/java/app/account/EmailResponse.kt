package app.account

/**
 * Reply of the reset-password email request: only state and message.
 */
class EmailResponse : BaseResult()
