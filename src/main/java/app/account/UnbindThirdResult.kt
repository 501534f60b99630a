package app.account

/**
 * Reply of unbinding a social account: only state and message.
 */
class UnbindThirdResult : BaseResult()
