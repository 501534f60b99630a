/*
 * Drives a sign-in screen for a hosting activity, covering email and password entry plus Facebook,
 * Google and Twitter sign-in. Views are looked up and wired in initViews. Clicks reach onClick,
 * which either opens another screen, validates the form and calls UserModule.login, or starts a
 * social flow. Each social flow ends in handleSocialLogin. Both login paths treat a non-empty
 * session as success: they save it through UserSettings, fire a syncUserInfo request and leave the
 * screen. The activity must call initViews before any click and must forward its onActivityResult
 * here.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.content.Intent
import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.activity.ForgetPasswordActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.RegisterActivity
import com.mitano.userplatform.constant.SocialNetworkType
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth

import app.account.AuthSessionResult
import app.account.SignInResult
import app.api.ApiClient
import app.api.ResponseCallback
import app.api.ApiCallback
import app.feedback.ApiMessageHelper
import response.BaseResponse
import app.news.UserSettings
import app.user.UserModule

import com.facebook.CallbackManager
import com.facebook.FacebookCallback

import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.OAuthProvider

import com.google.android.gms.tasks.Task

import org.koin.core.KoinComponent
import org.koin.core.get
import org.koin.core.inject

/**
 * The activity is nullable. Most methods wrap their work in activity?.let, so they do nothing
 * without one. Implementing OnClickListener lets one onClick serve every button. KoinComponent
 * supplies the get() and inject() used below.
 */
class SignInPresent(private val activity: AppCompatActivity?) :
    View.OnClickListener, KoinComponent {

    /**
     * These views are assigned only in initViews. If they are read before that, or when activity
     * was null so initViews did nothing, they throw UninitializedPropertyAccessException.
     */
    private lateinit var wholeView: ConstraintLayout
    private lateinit var titleText: TextView
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var buttonForgetPassword: TextView
    private lateinit var buttonConfirm: AppCompatButton
    private lateinit var buttonRegister: TextView
    private lateinit var buttonFacebook: ImageView
    private lateinit var buttonTwitter: ImageView
    private lateinit var buttonGoogle: ImageView
    private lateinit var facebookButton: LoginButton

    /**
     * The same FirebaseAuth instance serves the Facebook and Twitter flows, and each reads
     * auth.currentUser or the result user after signing in.
     */
    private val auth = FirebaseAuth.getInstance()
    /**
     * The instance registered with facebookButton must be the one fed in onActivityResult, or the
     * Facebook callback never fires.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * get() resolves these two when the presenter is constructed, while apiClient below is
     * resolved lazily on first use.
     */
    private val userSettings: UserSettings = get()
    private val userModule: UserModule = get()

    private val apiClient: ApiClient by inject()

    /**
     * The code tags the Google sign-in intent so that onActivityResult can tell its result apart.
     * The same field is used in both places, so they cannot drift apart.
     */
    private val googleSignInRequestCode = 43434

    /**
     * This must run once the activity's layout is set, because every lookup below assumes these
     * ids exist in it.
     */
    fun initViews() {
        activity?.let { mActivity ->
            val toolBar = mActivity.findViewById<Toolbar>(R.id.toolbar)
            // Installs the layout's toolbar as the action bar, with the up arrow shown and an
            // empty title.
            mActivity.setSupportActionBar(toolBar)
            mActivity.supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                setDisplayShowHomeEnabled(true)
                setTitle("")
            }

            wholeView = mActivity.findViewById(R.id.wholeView)
            titleText = mActivity.findViewById(R.id.text_title)

            inputLayoutEmail = mActivity.findViewById(R.id.input_layout_email)
            inputEmail = mActivity.findViewById(R.id.input_email)

            inputLayoutPassword = mActivity.findViewById(R.id.input_layout_password)
            inputPassword = mActivity.findViewById(R.id.input_password)

            buttonForgetPassword = mActivity.findViewById(R.id.button_forgot_password)
            // Each clickable view registers this presenter. onClick tells them apart by comparing
            // the clicked view against these fields by reference.
            buttonForgetPassword.setOnClickListener(this)

            buttonConfirm = mActivity.findViewById(R.id.button_confirm)
            buttonConfirm.setOnClickListener(this)

            buttonRegister = mActivity.findViewById(R.id.button_register)
            buttonRegister.setOnClickListener(this)

            // buttonFacebook is only the visible trigger. The actual login is run by the SDK's
            // facebookButton further down.
            buttonFacebook = mActivity.findViewById(R.id.button_facebook)
            buttonFacebook.setOnClickListener(this)

            buttonTwitter = mActivity.findViewById(R.id.button_twitter)
            buttonTwitter.setOnClickListener(this)

            buttonGoogle = mActivity.findViewById(R.id.button_google)
            buttonGoogle.setOnClickListener(this)

            facebookButton = mActivity.findViewById(R.id.facebookButton)
            // Permissions have to be set before the login starts. The email permission is what
            // lets a Facebook account yield an email after the Firebase sign-in.
            facebookButton.setPermissions("public_profile", "email")
            facebookButton.registerCallback(callbackManager, facebookCallback)
        }
    }

    /**
     * Every result goes to the Facebook callback manager first, since the Facebook SDK uses its
     * own request codes. After that, only a result carrying googleSignInRequestCode is parsed as a
     * Google sign-in.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)

        if (requestCode == googleSignInRequestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleGoogleSignInResult(task)
        }
    }

    /**
     * A null view, or one not registered in initViews, matches no branch and is ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            buttonForgetPassword -> {
                activity?.startActivity(Intent(activity, ForgetPasswordActivity::class.java))
            }

            buttonRegister -> {
                // The sign-in screen is finished before Register is started, so going back from
                // Register does not return here.
                activity?.finish()
                activity?.startActivity(Intent(activity, RegisterActivity::class.java))
            }

            buttonFacebook -> {
                // This forwards the tap to the SDK LoginButton, which shows the Facebook login and
                // reports to facebookCallback.
                facebookButton.performClick()
            }

            buttonTwitter -> {
                startTwitterSignIn()
            }

            buttonGoogle -> {
                startGoogleSignIn()
            }

            buttonConfirm -> login()
        }
    }

    /**
     * Trades the Facebook access token for a Firebase credential and signs in with it. On success
     * it forwards the Firebase user's uid, not the Facebook id, to handleSocialLogin. Passing the
     * activity scopes the listener to that activity's lifecycle.
     */
    private fun handleFacebookToken(token: AccessToken) {
        activity?.let { mContext ->
            val credential = FacebookAuthProvider.getCredential(token.token)
            auth.signInWithCredential(credential)
                .addOnCompleteListener(mContext) { task ->
                    if (task.isSuccessful) {
                        // A missing display name or email is passed on as the text "null", because
                        // toString is called on a nullable value.
                        auth.currentUser?.let { user ->
                            handleSocialLogin(SocialNetworkType.Facebook,
                                user.uid,
                                user.displayName.toString(),
                                user.email.toString())
                        }
                    } else {
                        Toast.makeText(mContext, "Authentication failed.", Toast.LENGTH_SHORT)
                            .show()
                    }
                }
        }
    }

    /**
     * This callback is the only route from the SDK LoginButton back into this class. Only success
     * continues the flow; cancel and error just show a toast.
     */
    private val facebookCallback: FacebookCallback<LoginResult> = object : FacebookCallback<LoginResult> {
        override fun onSuccess(result: LoginResult) {
            handleFacebookToken(result.accessToken)
        }

        override fun onCancel() {
            Toast.makeText(activity, R.string.cancel, Toast.LENGTH_SHORT).show()
        }

        override fun onError(error: FacebookException) {
            Toast.makeText(activity, error.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the Google options on every tap, requesting an ID token for default_web_client_id
     * along with the email. The result comes back through onActivityResult, not through a
     * callback.
     */
    private fun startGoogleSignIn() {
        activity?.let { mActivity ->
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(mActivity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()

            val mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso)
            val signInIntent = mGoogleSignInClient.signInIntent
            mActivity.startActivityForResult(signInIntent, googleSignInRequestCode)
        }
    }

    /**
     * getResult throws ApiException when sign-in failed or was cancelled, and that case is
     * reported as a toast. Unlike the other two flows, the account's Google id is used here as the
     * uid rather than a Firebase uid.
     */
    private fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)
            account?.let {
                handleSocialLogin(SocialNetworkType.Google,
                    it.id.toString(),
                    it.displayName.toString(),
                    it.email.toString())
            }
        } catch (e: ApiException) {
            Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Sends the user through Firebase's Twitter provider flow. Both success paths call
     * handleSocialLogin with the Firebase user's details.
     */
    private fun startTwitterSignIn() {
        activity?.let { mActivity ->
            val provider = OAuthProvider.newBuilder("twitter.com")
            // A sign-in started earlier may still be waiting for its result.
            val pendingResultTask = auth.pendingAuthResult
            // Listeners are attached only when Firebase holds an unfinished sign-in; otherwise
            // pendingAuthResult is null and this chain is skipped.
            pendingResultTask?.addOnSuccessListener {
                val user = it.user
                user?.let {
                    handleSocialLogin(SocialNetworkType.Twitter,
                        user.uid,
                        user.displayName.toString(),
                        user.email.toString())
                }
            }?.addOnFailureListener {
                Toast.makeText(mActivity, it.message, Toast.LENGTH_SHORT).show()
            }
            // A new provider sign-in is started on every tap, whether or not a pending one was
            // found above.
            auth.startActivityForSignInWithProvider(mActivity, provider.build())
                .addOnSuccessListener {
                    val user = it.user
                    user?.let {
                        handleSocialLogin(SocialNetworkType.Twitter,
                            user.uid,
                            user.displayName.toString(),
                            user.email.toString())
                    }
                }
                .addOnFailureListener {
                    Toast.makeText(mActivity, it.message, Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * Validation runs in order and stops at the first failure, setting that field's error without
     * any network call. For example, "user@" fails the email pattern and shows email_invalid,
     * while a valid email with an empty password shows empty_password.
     */
    private fun login() {
        val account = inputEmail.text.toString()
        if (!(Patterns.EMAIL_ADDRESS.matcher(account).matches())) {
            inputLayoutEmail.error = inputLayoutEmail.context.getString(R.string.email_invalid)
            return
        }

        val password = inputPassword.text.toString()
        if (TextUtils.isEmpty(password)) {
            inputLayoutPassword.error =
                inputLayoutPassword.context.getString(R.string.empty_password)
            return
        }

        activity?.let { mActivity ->
            userModule.login(mActivity,
                account,
                password,
                object : ApiCallback<SignInResult> {
                    override fun onSuccess(result: SignInResult?) {
                        result?.let {
                            // A result whose session is empty is not treated as a login. Only the
                            // server message is shown, and the screen stays open.
                            if (!TextUtils.isEmpty(result.session)) {
                                userSettings.saveLogin(mActivity, result.session,
                                    result.nickname,
                                    result.headiconUrl
                                )
                                // The sync request is fired without waiting for it. Neither its
                                // outcome nor a failure affects the login.
                                apiClient.syncUserInfo(object : ResponseCallback<BaseResponse> {
                                    // The synced user info needs no further handling here.
                                    override fun onSuccess(response: BaseResponse?) {
                                    }

                                    override fun onError(e: Throwable?) {
                                    }
                                })
                                // The screen is closed only after saveLogin, so whatever screen it
                                // returns to already sees the stored session.
                                mActivity.onBackPressed()
                            }
                            // The message is shown for every non-null result, success or not.
                            ApiMessageHelper.showToastForResponse(mActivity, result)
                        }
                    }

                    // A transport failure shows its message in a snackbar, and a null error shows
                    // as "null".
                    override fun onError(e: Throwable?) {
                        Snackbar.make(wholeView, e?.message.toString(), Snackbar.LENGTH_SHORT).show()
                    }
                })
        }
    }

    /**
     * Every social flow ends here. It sends the provider type, uid, name and email to
     * UserModule.socialLogin, then applies the same save, sync and close steps as login. Unlike
     * login, its messages appear as a snackbar on wholeView rather than as a toast.
     */
    private fun handleSocialLogin(type: SocialNetworkType,
                                  uid: String,
                                  name: String,
                                  email: String) {
        activity?.let { mActivity ->
            Toast.makeText(mActivity,
                "${type.rawValue} authorization is successful, please wait.",
                Toast.LENGTH_SHORT).show()
            userModule.socialLogin(mActivity,
                type,
                uid,
                name,
                email,
                object : ApiCallback<AuthSessionResult> {
                    override fun onSuccess(result: AuthSessionResult?) {
                        result?.let {
                            if (!TextUtils.isEmpty(it.session)) {
                                userSettings.saveLogin(mActivity, result.session,
                                    result.nickname,
                                    result.headiconUrl
                                )
                                apiClient.syncUserInfo(object : ResponseCallback<BaseResponse> {
                                    // The synced user info needs no further handling here.
                                    override fun onSuccess(response: BaseResponse?) {
                                    }

                                    override fun onError(e: Throwable?) {
                                    }
                                })
                                mActivity.onBackPressed()
                            }
                            // The server message is shown whether or not a session was returned.
                            ApiMessageHelper.showSnackbarForResponse(wholeView, it)
                        }
                    }

                    // As in login, a null error shows as "null".
                    override fun onError(e: Throwable?) {
                        Snackbar.make(wholeView, e?.message.toString(), Snackbar.LENGTH_SHORT).show()
                    }
                })
        }
    }
}
