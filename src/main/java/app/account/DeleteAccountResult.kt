package app.account

/**
 * Reply of deleting the account: only state and message.
 */
class DeleteAccountResult : BaseResult()
