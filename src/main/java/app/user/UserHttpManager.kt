/*
 * Sends account requests such as sign-in, sign-up, profile edits, password resets, verification
 * codes, social-account binding and account deletion to a remote account service. Each public
 * method checks its arguments and reports the first failed check through the ApiCallback. It then
 * fills a request bean with the values and a DeviceInfo, serializes the bean with Gson, encrypts
 * the JSON with AesCipher, and sends it through the Retrofit service built at construction
 * together with appId and, for every call but smsSignIn, companyId. Errors thrown while
 * serializing or encrypting are caught and passed to onFailure. updateUserInfo alone bypasses
 * Retrofit: it posts a multipart form with its own OkHttpClient and decrypts and parses the reply
 * itself.
 */
package app.user

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.account.ApiResponse
import app.account.AuthSessionInfo
import app.account.AuthSessionResult
import app.account.AvatarResponse
import app.account.BindThirdResult
import app.account.ChangePasswordRequest
import app.account.CheckThirdBindResult
import app.account.DeleteAccountRequest
import app.account.DeleteAccountResult
import app.account.DeviceInfo
import app.account.EmailResponse
import app.account.LanguageUpdateRequest
import app.account.LoginRequest
import app.account.LogoutResult
import app.account.ModifyPasswordResponse
import app.account.ModifyResponse
import app.account.PhonePasswordResetRequest
import app.account.PhoneSessionHolder
import app.account.PhoneSessionRequest
import app.account.ProfileBindRequest
import app.account.RegisterBean
import app.account.ResetPasswordRequest
import app.account.ResetPasswordResponse
import app.account.SendCodeResponse
import app.account.SendPinRequest
import app.account.SessionPhoneRequest
import app.account.SessionResult
import app.account.SessionSourceRequest
import app.account.SessionTokenResponse
import app.account.SessionValidationResponse
import app.account.SignInResult
import app.account.SignUpResult
import app.account.SmsSignInRequest
import app.account.UnbindThirdResult
import app.account.UserBrief
import app.account.UserInfo
import app.account.VerifyCodeRequest
import app.account.PhoneSessionWrapper
import app.api.ApiCallback
import app.feedback.AesCipher
import app.feedback.DateSerializer
import app.feedback.UnicodeUtils
import app.feedback.ValidationUtils
import com.mitano.userplatform.R
import com.mitano.userplatform.constant.PasswordEmailLanguage
import com.mitano.userplatform.constant.PinType
import com.mitano.userplatform.constant.PinWay
import com.mitano.userplatform.constant.SocialNetworkType
import com.mitano.userplatform.net.UserServices
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.File
import java.io.IOException
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * The context is used only to build the reply converter, while appId is sent with every request
 * this class makes, including the multipart upload.
 */
internal class UserHttpManager(context: Context, private val appId: String) {
    /**
     * The base URL can be overridden through the "passport.url" system property, and it is read
     * once per instance. Both the Retrofit service and the hand-built upload URL in updateUserInfo
     * use it, so changing it moves every endpoint at once.
     */
    private val baseUrl: String = System.getProperty("passport.url") ?: "https://passport.example"
    /**
     * Sent as the companyId argument on every Retrofit call except smsSignIn, and as the
     * "companyid" form part of the avatar upload.
     */
    private val companyId = "YOUR_COMPANY_ID"

    /**
     * Inner class, so it can reach the outer instance's fields, but as written it hands each
     * request to the next link in the chain without changing it.
     */
    inner class ChainInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
            // Returning the proceeded response unchanged keeps the chain intact; dropping the
            // proceed call would stop every Retrofit request from reaching the network.
            return chain.proceed(chain.request())
        }
    }

    /**
     * Assigned exactly once in the first init block; every method except updateUserInfo sends its
     * request through this instance.
     */
    private val services: UserServices

    init {
        val builder = OkHttpClient.Builder()
        // The five-second connect and read limits apply only to calls made through services; the
        // separate client in updateUserInfo does not share these settings.
        builder.connectTimeout(5, TimeUnit.SECONDS)
        builder.readTimeout(5, TimeUnit.SECONDS)
        // The interceptor is added as an application interceptor, so it sees each Retrofit call
        // once, before any redirects or retries.
        builder.addInterceptor(ChainInterceptor())
        val client = builder.build()
        // Replies go through the converter from DecryptingConverterFactory, which receives the
        // context. Unlike the upload path, no decrypting happens in this class.
        val retrofit = Retrofit.Builder()
                .client(client)
                .addConverterFactory(DecryptingConverterFactory.create(context))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .baseUrl(baseUrl).build()
        // Because the Retrofit builder's callback executor posts to the main looper, the Callback
        // objects in the methods below run on the main thread. As a result, ApiCallback.onSuccess
        // and onFailure for network results arrive there, while validation and catch-block
        // failures arrive on the calling thread.
        services = retrofit.create(UserServices::class.java)
    }

    // region ----- 用户中心 -----

    @Suppress("DEPRECATION")
    @SuppressLint("SimpleDateFormat")
    fun toJson(bean: Any): String {
        // Builds a new Gson on every call and overwrites the gson field, so the Date adapter and
        // date format apply to every request bean serialized here, whatever the field held before.
        gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateSerializer())
                .setDateFormat(DateFormat.LONG)
                .create()

        return gson.toJson(bean)
    }

    /**
     * Asks for the profile tied to a session: a PhoneSessionRequest carrying the session and
     * device info is encrypted and sent, and the reply body goes to onSuccess.
     */
    @SuppressLint("CheckResult")
    fun getUserInfo(activity: Activity, session: String, callback: ApiCallback<ApiResponse>){
        // A failed check calls onFailure right away on the caller's thread and returns before any
        // request is built. Every method below opens with this pattern and reports only the first
        // failed check.
        if (session.isEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = PhoneSessionRequest()
        inputBean.session = session
        // DeviceInfo is built before the try block, so an exception thrown while building it
        // reaches the caller instead of the callback; the same holds in every method here.
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)

            // Only the encrypted JSON string leaves the device as the request parameter, so the
            // bean's field names and values are carried inside this ciphertext.
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.getUserInfo(appId, encryptedParam, companyId)

            // If the service returns null, nothing is enqueued and neither callback method is ever
            // called.
            call?.enqueue(object: Callback<ApiResponse> {
                override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                    // Retrofit gives a null body for non-2xx HTTP statuses, so onSuccess can
                    // receive null here and callers must check it; only transport errors and
                    // conversion errors reach onFailure.
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {
            // Covers failures from toJson, encryption and building the call; these are reported
            // synchronously before the method returns.
            callback.onFailure(ex)
            ex.printStackTrace()
        }
    }

    /**
     * Ends a session on the server; it takes the same steps as getUserInfo but sends a
     * PhoneSessionHolder and expects a LogoutResult.
     */
    @SuppressLint("CheckResult")
    fun logout(activity: Activity, session: String, callback: ApiCallback<LogoutResult>) {
        if (session.isEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = PhoneSessionHolder()
        inputBean.session = session
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.logout(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<LogoutResult> {
                override fun onFailure(call: Call<LogoutResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<LogoutResult>, response: Response<LogoutResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Changes the display name for a session, and both the session and the nickname must be
     * non-empty.
     */
    fun modifyNickname(activity: Activity, session: String, nickname: String, callback: ApiCallback<ModifyResponse>) {
        if (session.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        if (nickname.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_nickname)))
            return
        }

        val inputBean = ProfileBindRequest()
        inputBean.session = session
        // The nickname is escaped to Unicode escape sequences before it is serialized, so
        // non-ASCII names are sent as ASCII text.
        inputBean.nickname = UnicodeUtils.escapeUnicode(nickname)
        // Marks the request as carrying an escaped nickname; it must stay in step with the
        // escaping on the line above.
        inputBean.paramEncode = "unicode"
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.modifyNickname(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<ModifyResponse> {
                override fun onFailure(call: Call<ModifyResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<ModifyResponse>, response: Response<ModifyResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex: Exception) {
            callback.onFailure(ex)
            ex.printStackTrace()
        }
    }

    /**
     * Changes the password of a signed-in session. The reply type is SessionTokenResponse, so
     * callers get a session-related result back from this call.
     */
    fun modifyPassword(
            activity: Activity,
            session: String,
            oldPassword: String,
            newPassword: String,
            callback: ApiCallback<SessionTokenResponse>
    ){
        if (session.isEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        if (newPassword.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }

        val inputBean = ChangePasswordRequest()
        inputBean.phoneInfo = DeviceInfo(activity)
        // The old password is optional: an empty string leaves the field unset, so the request can
        // carry only the new password.
        if (oldPassword.isNotEmpty()){
            inputBean.oldPassword = oldPassword
        }
        inputBean.newPassword = newPassword
        inputBean.session = session

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.modifyPassword(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<SessionTokenResponse> {
                override fun onFailure(call: Call<SessionTokenResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SessionTokenResponse>, response: Response<SessionTokenResponse>) {
                    callback.onSuccess(response.body())
                }
            })

        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Sets a new password using an emailed verification code. The checks run in order: empty
     * email, email format, empty code, then empty new password.
     */
    fun modifyPasswordViaEmailVerifyCode(
            activity: Activity,
            email: String,
            verifyCode: String,
            newPassword: String,
            callback: ApiCallback<ModifyPasswordResponse>
    ) {
        if (email.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        // This is the only email format check among the password-reset methods;
        // retrievePasswordViaEmail checks only for emptiness.
        if (!ValidationUtils.isEmail(email)) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_invalid_email)))
            return
        }

        if (verifyCode.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_invalid_auth_code)))
            return
        }

        if (newPassword.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }

        val inputBean = ResetPasswordRequest()
        inputBean.email = email
        inputBean.newPassword = newPassword
        inputBean.verifyCode = verifyCode
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.modifyPasswordViaEmailVerifyCode(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<ModifyPasswordResponse> {
                override fun onFailure(call: Call<ModifyPasswordResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<ModifyPasswordResponse>, response: Response<ModifyPasswordResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Uploads profile fields and an avatar file in one multipart POST. The reply is handled here
     * rather than by the Retrofit converter, so this path must decrypt and parse the reply itself.
     */
    fun updateUserInfo(
            activity: Activity,
            session: String,
            userInfo: UserInfo,
            avatar: File?,
            callback: ApiCallback<AvatarResponse>
    ) {
        if (session.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        // An avatar is required; a null file ends the call with the literal message "No Image"
        // rather than a string resource.
        if (avatar == null) {
            callback.onFailure(Throwable("No Image"))
            return
        }

        val inputBean = AuthSessionInfo()
        inputBean.session = session
        inputBean.userInfo = userInfo
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            // The avatar file goes under the form name "headiconURL" with a wildcard image media
            // type, next to the encrypted bean, appId and companyId. The server reads these part
            // names, so renaming one breaks the upload.
            val requestBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("headiconURL",
                            avatar.name,
                            RequestBody.create("image/*".toMediaTypeOrNull(), avatar))
                    .addFormDataPart("param", encryptedParam)
                    .addFormDataPart("appID", appId)
                    .addFormDataPart("companyid", companyId)
                    .build()

            // The endpoint path is added to baseUrl by hand because this request does not go
            // through the Retrofit interface.
            val request = Request.Builder()
                    .url("$baseUrl/chinaapi/appModefyUserInfoServlet")
                    .post(requestBody)
                    .build()
            // A fresh client with OkHttp's default settings; it has neither the ChainInterceptor
            // nor the five-second timeouts of the Retrofit client.
            val client = OkHttpClient()
            // OkHttp callbacks run on a background thread, so every outcome is posted through this
            // handler to match the main-thread delivery of the Retrofit methods.
            val mainThread = Handler(Looper.getMainLooper())
            client
                    .newCall(request)
                    .enqueue(object: okhttp3.Callback{
                        // Network-level IOExceptions, such as a refused connection or a timeout,
                        // reach the caller on the main thread.
                        override fun onFailure(call: okhttp3.Call, e: IOException) {
                            mainThread.post { callback.onFailure(e) }
                        }

                        // OkHttp calls this on a background thread, so the result is posted to
                        // the main thread. Any exception while decrypting or parsing is sent to
                        // onFailure, never out of this method.
                        override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                            try {
                                val httpResponse = response.body
                                // Reads the whole reply body as text and decrypts it with the same
                                // helper used to encrypt requests; a null body passes null into
                                // decrypt.
                                val decodedString = AesCipher.decrypt(httpResponse?.string(), activity)
                                // Reverses the Unicode escaping step, so escaped non-ASCII text in
                                // the decrypted reply is turned back into characters before
                                // parsing.
                                val unescapedDecodedString = UnicodeUtils.unescapeUnicode(decodedString)

                                val type = object : TypeToken<AvatarResponse>() {}.type
                                // Gson returns null for empty input, which the check below turns
                                // into a "Parse Error" failure instead of an onSuccess(null).
                                val bean = Gson().fromJson<AvatarResponse>(unescapedDecodedString, type)

                                if (bean != null) {
                                    mainThread.post { callback.onSuccess(bean) }
                                }
                                else {
                                    mainThread.post { callback.onFailure(Throwable("Parse Error")) }
                                }

                            } catch (ex: Exception) {
                                // Catches decryption, unescaping and JSON syntax errors, so the
                                // caller gets onFailure instead of a crash on OkHttp's thread.
                                mainThread.post { callback.onFailure(ex) }
                                ex.printStackTrace()
                            }
                        }

                    })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Asks the server to send a password-recovery email in the chosen language. The email is
     * checked only for emptiness, so a badly formed address reaches the server.
     */
    @SuppressLint("CheckResult")
    fun retrievePasswordViaEmail(activity: Activity, language: PasswordEmailLanguage, email: String,
            callback: ApiCallback<EmailResponse>) {
        if (email.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        val inputBean = LanguageUpdateRequest()
        inputBean.email = email
        // The enum's raw value is what the server receives; adding a language needs a rawValue the
        // server accepts.
        inputBean.language = language.rawValue
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.retrievePasswordViaEmail(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<EmailResponse> {
                override fun onFailure(call: Call<EmailResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<EmailResponse>, response: Response<EmailResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Resets a password by phone. The checks run in order: phone, new password, then PIN, and the
     * PIN is sent in the verifyCode field.
     */
    fun retrievePasswordViaMobilePhone(
            activity: Activity,
            phone: String,
            newPassword: String,
            PIN: String,
            callback: ApiCallback<ResetPasswordResponse>) {
        if (phone.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        if (newPassword.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_new_password)))
            return
        }

        if (PIN.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_value)))
            return
        }

        val inputBean = PhonePasswordResetRequest()
        inputBean.newPassword = newPassword
        inputBean.verifyCode = PIN
        inputBean.phoneNumber = phone
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.retrievePasswordViaMobilePhone(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<ResetPasswordResponse> {
                override fun onFailure(call: Call<ResetPasswordResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<ResetPasswordResponse>, response: Response<ResetPasswordResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Asks for a verification code by phone or email. The way and pinType enums pick the delivery
     * mode and the purpose through their raw values.
     */
    fun sendPinSms(
            activity: Activity, phone: String, email: String,
            way: PinWay, pinType: PinType,
            language: PasswordEmailLanguage, callback: ApiCallback<SendCodeResponse>) {
        // At least one target is required; both values are still copied into the bean as given, so
        // one of them may be sent empty.
        if (phone.isEmpty() && email.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        val inputBean = SendPinRequest()
        inputBean.phoneInfo = DeviceInfo(activity)
        inputBean.type = pinType.raw
        inputBean.email = email
        inputBean.sendMode = way.raw
        inputBean.language = language.rawValue
        inputBean.phoneNumber = phone

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.sendPINSms(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<SendCodeResponse> {
                override fun onFailure(call: Call<SendCodeResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SendCodeResponse>, response: Response<SendCodeResponse>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    // endregion

    // region ----- 登录注册 -----

    fun checkThirdBind(activity: Activity, session: String, callback: ApiCallback<CheckThirdBindResult>){
        // Asks which of the three supported social networks are bound to the session's account.
        if (session.isNullOrEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = SessionSourceRequest()
        inputBean.phoneInfo = DeviceInfo(activity)
        inputBean.session = session
        // Sends the raw values of QQ, Wechat and Weibo as one comma-separated list with no spaces;
        // with raw values a, b and c this gives "a,b,c".
        inputBean.from = "${SocialNetworkType.QQ.rawValue},${SocialNetworkType.Wechat.rawValue},${SocialNetworkType.Weibo.rawValue}"

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.checkThirdBind(appId, encryptedParam, companyId)

            call?.enqueue(object: Callback<CheckThirdBindResult> {
                override fun onFailure(call: Call<CheckThirdBindResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<CheckThirdBindResult>, response: Response<CheckThirdBindResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Signs in with a password, where the username must be either a phone number or an email
     * address.
     */
    fun signIn(activity: Activity, username: String, password: String, callback: ApiCallback<SignInResult>) {
        if (username.isNullOrEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }

        if (password.isNullOrEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_password)))
            return
        }

        val inputBean = LoginRequest()
        // The phone check runs first, so a string that passes both checks is sent as phoneNumber,
        // and exactly one of the two fields is set.
        if (ValidationUtils.isPhoneNumber(username)) {
            inputBean.phoneNumber = username
        } else if (ValidationUtils.isEmail(username)) {
            inputBean.email = username
        } else {
            // Input that is neither a phone number nor an email gets the invalid-phone-number
            // prompt, even when the user meant to type an email.
            callback.onFailure(Throwable(activity.getString(R.string.prompt_invalid_phone_number)))
            return
        }

        inputBean.password = password
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.signIn(appId, encryptedParam, companyId)

            call?.enqueue(object: Callback<SignInResult> {
                override fun onFailure(call: Call<SignInResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SignInResult>, response: Response<SignInResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Signs in with an identity from a social network. The uid, nickname and avatar must all be
     * non-empty, and the checks run in that order.
     */
    fun signInViaSocialNetwork(
            activity: Activity, from: SocialNetworkType,
            uuid: String, nickname: String, avatar: String,
            callback: ApiCallback<AuthSessionResult>) {
        if (uuid.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_uid)))
            return
        }

        if (nickname.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_nickname)))
            return
        }

        if (avatar.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_avatar)))
            return
        }

        val inputBean = UserBrief()
        inputBean.from = from.rawValue
        inputBean.userID = uuid
        // Unlike modifyNickname, this nickname is sent without Unicode escaping and without a
        // paramEncode marker.
        inputBean.nickname = nickname
        // Here the avatar is a string copied into headiconUrl, not a file as in updateUserInfo.
        inputBean.headiconUrl = avatar
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.signInViaSocialNetwork(appId, encryptedParam, companyId)

            call?.enqueue(object: Callback<AuthSessionResult> {
                override fun onFailure(call: Call<AuthSessionResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<AuthSessionResult>, response: Response<AuthSessionResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Creates an account. The checks run in order: username, password, password length, then the
     * username type and the PIN if it applies.
     */
    fun signUp(activity: Activity, username: String, password: String, PIN: String, callback: ApiCallback<SignUpResult>) {
        if (username.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_username)))
            return
        }

        if (password.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_password)))
            return
        }

        // Password strength is judged only by ValidationUtils.isLengthValid; an empty password has
        // already failed the check above.
        if (!ValidationUtils.isLengthValid(password)) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_password_too_weak)))
            return
        }

        val inputBean = RegisterBean()
        // As in signIn, the phone check comes first; a phone sign-up must carry a PIN, and its
        // type is sent as an empty string.
        if (ValidationUtils.isPhoneNumber(username)) {
            inputBean.phoneNumber = username

            if (PIN.isEmpty())
            {
                callback.onFailure(Throwable(activity.getString(R.string.please_input_authcode)))
                return;
            }
            inputBean.verifyCode = PIN // Only for "signUp with phone"
            inputBean.type = "" // Only for "signUp with phone"
        } else if (ValidationUtils.isEmail(username)) {
            inputBean.email = username

            if (username.contains("mail.example"))
                inputBean.type = "1" // Only for "signUp with email"
            else
                inputBean.type = "2" // Only for "signUp with email"
        } else {
            // A username that is neither a phone number nor an email stops here before any request
            // is built.
            callback.onFailure(Throwable(activity.getString(R.string.prompt_invalid_phone_number)))
            return
        }

        inputBean.password = password
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.signUp(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<SignUpResult> {
                override fun onFailure(call: Call<SignUpResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SignUpResult>, response: Response<SignUpResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Signs in with a phone number and an SMS code. Both must be non-empty, and an empty code gets
     * the generic empty-value prompt.
     */
    fun smsSignIn(activity: Activity, phoneNum: String, verifyCode: String, callback: ApiCallback<SessionResult>){
        if (phoneNum.isEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_email_or_phone)))
            return
        }
        if (verifyCode.isEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_value)))
            return
        }

        val inputBean = SmsSignInRequest()
        inputBean.phoneNumber = phoneNum
        inputBean.verifyCode = verifyCode
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            // Unlike the other endpoints, this call passes no companyId.
            val call = services.smsSignIn(appId, encryptedParam)

            call?.enqueue(object: Callback<SessionResult> {
                override fun onFailure(call: Call<SessionResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SessionResult>, response: Response<SessionResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Asks the server whether a session is still valid; the answer comes back in the
     * SessionValidationResponse body.
     */
    fun verifySession(activity: Activity, session: String, callback: ApiCallback<SessionValidationResponse>){
        if (session.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = PhoneSessionWrapper()
        inputBean.session = session
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.verifySession(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<SessionValidationResponse> {
                override fun onFailure(call: Call<SessionValidationResponse>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<SessionValidationResponse>, response: Response<SessionValidationResponse>
                ) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    // endregion

    // region ----- 第三方 -----
    fun bindThirdAccount(activity: Activity, session: String, phone: String, verifyCode: String, from: SocialNetworkType, userID: String, callback: ApiCallback<BindThirdResult>){
        // Binds a social-network identity to the session's account. Only the session is checked;
        // phone, verifyCode and userID are sent as given, even when empty.
        if (session.isNullOrEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = VerifyCodeRequest()
        inputBean.session = session
        inputBean.phoneNumber = phone
        inputBean.verifyCode = verifyCode
        // The network is sent as its enum raw value, in the same form checkThirdBind lists.
        inputBean.from = from.rawValue
        inputBean.userID = userID
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.bindThirdAccount(appId, encryptedParam, companyId)

            call?.enqueue(object: Callback<BindThirdResult>{
                override fun onFailure(call: Call<BindThirdResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<BindThirdResult>, response: Response<BindThirdResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }

    /**
     * Removes a social-network binding. As with binding, only the session is checked, and an empty
     * phone is sent as it is.
     */
    fun unbindThird(activity: Activity, session: String, phone: String, from: SocialNetworkType, callback: ApiCallback<UnbindThirdResult>){
        if (session.isNullOrEmpty()){
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = SessionPhoneRequest()
        inputBean.session = session
        inputBean.phoneNumber = phone
        inputBean.phoneInfo = DeviceInfo(activity)
        inputBean.from = from.rawValue

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.unbindThird(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<UnbindThirdResult> {
                override fun onFailure(call: Call<UnbindThirdResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<UnbindThirdResult>, response: Response<UnbindThirdResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex:Exception) {callback.onFailure(ex)
            ex.printStackTrace()}
    }
    // endregion

    fun deleteAccount(activity: Activity, session: String, callback: ApiCallback<DeleteAccountResult>) {
        // Deletes the account behind the session. A non-empty session is the only check before the
        // request goes out.
        if (session.isEmpty()) {
            callback.onFailure(Throwable(activity.getString(R.string.prompt_empty_session)))
            return
        }

        val inputBean = DeleteAccountRequest()
        inputBean.session = session
        inputBean.phoneInfo = DeviceInfo(activity)

        try {
            val param = toJson(inputBean)
            val encryptedParam = AesCipher.encrypt(param, activity)

            val call = services.deleteAccount(appId, encryptedParam, companyId)

            call?.enqueue(object : Callback<DeleteAccountResult> {
                override fun onFailure(call: Call<DeleteAccountResult>, t: Throwable) {
                    callback.onFailure(t)
                }

                override fun onResponse(call: Call<DeleteAccountResult>, response: Response<DeleteAccountResult>) {
                    callback.onSuccess(response.body())
                }
            })
        } catch (ex: Exception) {
            callback.onFailure(ex)
            ex.printStackTrace()
        }
    }

    /**
     * Starts as a plain Gson during construction, but toJson replaces it on every call before
     * using it.
     */
    private var gson = Gson()
    var enabled = true

    /**
     * Runs after the Retrofit service is built, and it only logs an empty appId: construction goes
     * on and requests still send the empty value.
     */
    init {
        if (TextUtils.isEmpty(appId)) {
            Log.e("UserHttpManager", "Empty AppId")
        }
    }
}
