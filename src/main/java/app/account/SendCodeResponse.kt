package app.account

/**
 * Reply of sending a verification code: only state and message.
 */
class SendCodeResponse : BaseResult()
