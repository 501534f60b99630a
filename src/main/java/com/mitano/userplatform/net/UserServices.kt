/*
 * Declares, for Retrofit, the account service's HTTP endpoints: sign-up and several sign-in forms,
 * PIN codes, session checks, profile and password changes, logout, account deletion, and
 * third-party account binding. Each method is a POST whose result is a Call typed with its own
 * response class, so nothing is sent until the caller runs execute or enqueue on it. Arguments,
 * the param string included, are sent as given. The interface adds no encryption and only the
 * encoding Retrofit applies.
 */
package com.mitano.userplatform.net

import app.account.ApiResponse
import app.account.AuthSessionResult
import app.account.AvatarResponse
import app.account.BindThirdResult
import app.account.CheckThirdBindResult
import app.account.DeleteAccountResult
import app.account.EmailResponse
import app.account.LogoutResult
import app.account.ModifyPasswordResponse
import app.account.ModifyResponse
import app.account.ResetPasswordResponse
import app.account.SendCodeResponse
import app.account.SessionResult
import app.account.SessionTokenResponse
import app.account.SessionValidationResponse
import app.account.SignInResult
import app.account.SignUpResult
import app.account.UnbindThirdResult
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface UserServices {
    /**
     * 获取用户的详细信息
     */
    @POST("/chinaapi/appGetUserInfoServlet")
    fun getUserInfo(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<ApiResponse>?

    /**
     * 发送验证码给用户
     */
    @POST("/chinaapi/appSendCheckCodeServlet")
    fun sendPINSms(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<SendCodeResponse>?

    /**
     * 验证登录令牌是否有效
     */
    @POST("/chinaapi/appValidateSidServlet")
    fun verifySession(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<SessionValidationResponse>?

    /**
     * 验证码登录
     */
    @POST("/chinaapi/appUserSmsLoginServlet")
    fun smsSignIn(@Query("appID") appId: String?, @Query("param") encryptString: String?): Call<SessionResult>?

    /**
     * 重置密码
     */
    @POST("/chinaapi/appFindPasswordServlet")
    fun retrievePasswordViaMobilePhone(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<ResetPasswordResponse>?

    /**
     * 修改昵称
     */
    @POST("/chinaapi/appModefyUserNameServlet")
    fun modifyNickname(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<ModifyResponse>?

    /**
     * 修改个人信息
     */
    @Multipart
    @POST("/chinaapi/appModefyUserInfoServlet")
    fun modifyUserInfo(@Part("appID") appId: String?, @Part("param") encryptString: RequestBody?, @Part("headiconURL") body: RequestBody?, @Query("companyid") companyid: String?): Call<AvatarResponse>?

    /**
     * 修改用户密码(从邮箱进行密码重置)
     */
    @POST("/chinaapi/appModifyEmailPasswordServlet")
    fun modifyPasswordViaEmailVerifyCode(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<ModifyPasswordResponse>?

    /**
     * 修改用户密码
     */
    @POST("/chinaapi/appModefyPasswordServlet")
    fun modifyPassword(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<SessionTokenResponse>?

    /**
     * 用户注册
     */
    @POST("/chinaapi/appUserRegisterServlet")
    fun signUp(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<SignUpResult>?

    /**
     * 用户登录
     */
    @POST("/chinaapi/appUserLogonServlet")
    fun signIn(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<SignInResult>?

    /**
     * 第三方登录
     */
    @POST("/chinaapi/appThe3UserLogonServlet")
    fun signInViaSocialNetwork(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<AuthSessionResult>?

    /**
     * 退出当前账号
     */
    @POST("/chinaapi/appUserLogoutServlet")
    fun logout(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<LogoutResult>?

    /**
     * 删除账号
     */
    @POST("/chinaapi/app/user/del")
    fun deleteAccount(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<DeleteAccountResult>?

    /**
     * 重置密码(使用邮箱)
     */
    @POST("/chinaapi/appResetEmailPasswordServlet")
    fun retrievePasswordViaEmail(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<EmailResponse>?

    /**
     * 第三方登录绑定账号
     */
    @POST("/chinaapi/app/userbind")
    fun bindThirdAccount(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<BindThirdResult>?

    /**
     * 检查第三方账号是否已经绑定
     */
    @POST("/chinaapi/app/userbind/check")
    fun checkThirdBind(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<CheckThirdBindResult>?

    /**
     * 解绑第三方账号
     */
    @POST("/chinaapi/app/userbind/del")
    fun unbindThird(@Query("appID") appId: String?, @Query("param") encryptString: String?, @Query("companyid") companyid: String?): Call<UnbindThirdResult>?
}
