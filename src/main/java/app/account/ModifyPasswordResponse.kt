package app.account

/**
 * Reply of setting a new password with an email code: only state and message.
 */
class ModifyPasswordResponse : BaseResult()
