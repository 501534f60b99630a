package app.account

/**
 * Reply of the avatar and profile upload: only state and message.
 */
class AvatarResponse : BaseResult()
