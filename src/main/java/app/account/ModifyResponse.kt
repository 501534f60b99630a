package app.account

/**
 * Reply of a nickname change: only state and message.
 */
class ModifyResponse : BaseResult()
