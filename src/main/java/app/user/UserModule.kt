/*
 * Wraps one UserHttpManager, made from the given context and APP_ID, and forwards each account
 * call to it with its arguments unchanged. Results come back through the ApiCallback each call
 * passes in, and Koin builds one instance of this class for the app.
 */
package app.user

import android.app.Activity
import android.content.Context
import app.account.ApiResponse
import app.account.AuthSessionResult
import app.account.AvatarResponse
import app.account.DeleteAccountResult
import app.account.LogoutResult
import app.account.ModifyPasswordResponse
import app.account.ModifyResponse
import app.account.SendCodeResponse
import app.account.SignInResult
import app.account.SignUpResult
import app.account.UserInfo
import app.api.ApiCallback
import com.mitano.userplatform.constant.PasswordEmailLanguage
import com.mitano.userplatform.constant.PinType
import com.mitano.userplatform.constant.PinWay
import com.mitano.userplatform.constant.SocialNetworkType
import java.io.File

/**
 * The app's face of the passport: the account calls the screens make, each handed on to
 * UserHttpManager.
 */
class UserModule(context: Context) {

    private val manager = UserHttpManager(context, APP_ID)

    /**
     * Calls that act on an existing account (nickname, avatar, logout, delete) take the session;
     * login, register, socialLogin, sendPin and resetPassword do not.
     */
    fun login(activity: Activity, username: String, password: String, callback: ApiCallback<SignInResult>) =
        manager.signIn(activity, username, password, callback)

    fun register(activity: Activity, username: String, password: String, pin: String, callback: ApiCallback<SignUpResult>) =
        manager.signUp(activity, username, password, pin, callback)

    /** The user's info for a session that has just been made. */
    fun getUserInfo(activity: Activity, session: String, callback: ApiCallback<ApiResponse>) =
        manager.getUserInfo(activity, session, callback)

    /**
     * from names the social network, and the reply is an AuthSessionResult rather than a
     * SignInResult.
     */
    fun socialLogin(activity: Activity, from: SocialNetworkType, uuid: String, nickname: String, avatar: String, callback: ApiCallback<AuthSessionResult>) =
        manager.signInViaSocialNetwork(activity, from, uuid, nickname, avatar, callback)

    /**
     * Maps to sendPinSms, even though both phone and email are passed along with way, pinType and
     * language.
     */
    fun sendPin(activity: Activity, phone: String, email: String, way: PinWay, pinType: PinType, language: PasswordEmailLanguage, callback: ApiCallback<SendCodeResponse>) =
        manager.sendPinSms(activity, phone, email, way, pinType, language, callback)

    /**
     * Maps to modifyPasswordViaEmailVerifyCode, with the email, code and new password passed as
     * given.
     */
    fun resetPassword(activity: Activity, email: String, verifyCode: String, newPassword: String, callback: ApiCallback<ModifyPasswordResponse>) =
        manager.modifyPasswordViaEmailVerifyCode(activity, email, verifyCode, newPassword, callback)

    fun updateNickname(activity: Activity, session: String, nickname: String, callback: ApiCallback<ModifyResponse>) =
        manager.modifyNickname(activity, session, nickname, callback)

    /**
     * Maps to updateUserInfo, which receives the whole userInfo along with the session; avatar may
     * be null.
     */
    fun updateAvatar(activity: Activity, session: String, userInfo: UserInfo, avatar: File?, callback: ApiCallback<AvatarResponse>) =
        manager.updateUserInfo(activity, session, userInfo, avatar, callback)

    fun logout(activity: Activity, session: String, callback: ApiCallback<LogoutResult>) =
        manager.logout(activity, session, callback)

    fun deleteAccount(activity: Activity, session: String, callback: ApiCallback<DeleteAccountResult>) =
        manager.deleteAccount(activity, session, callback)

    companion object {
        /** The app's id at the passport. */
        const val APP_ID = "YOUR_APP_ID"
    }
}
