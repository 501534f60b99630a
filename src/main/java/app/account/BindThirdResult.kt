package app.account

/**
 * Reply of binding a social account: only state and message.
 */
class BindThirdResult : BaseResult()
