package app.account

/**
 * Reply of signing out: only state and message.
 */
class LogoutResult : BaseResult()
