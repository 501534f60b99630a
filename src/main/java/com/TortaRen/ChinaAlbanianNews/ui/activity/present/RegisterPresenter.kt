/*
 * Handles an email sign-up screen. bindViews sets up the toolbar with an up button, looks up the
 * form views in the activity and attaches the confirm button's click listener, which runs
 * submitForm. submitForm validates the inputs locally and calls UserModule.register only if they
 * pass. A result with state "0" starts a second request for the user's info using the returned
 * session; when that request succeeds, the login is stored in UserSettings and the screen closes.
 * With a null activity, bindViews binds nothing and no request is made.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.ApiResponse
import app.account.SignUpResult
import app.api.ApiClient
import app.api.ApiCallback
import app.feedback.ApiMessageHelper
import app.news.UserSettings
import app.user.UserModule
import com.TortaRen.ChinaAlbanianNews.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class RegisterPresenter(val activity: AppCompatActivity?, private val tempManager: UserSettings, private val userModule: UserModule, private val networkManager: ApiClient) :
    View.OnClickListener {

    lateinit var wholeView: ConstraintLayout
    lateinit var textTitle: TextView
    lateinit var inputLayoutEmail: TextInputLayout
    lateinit var inputEmail: TextInputEditText
    lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    lateinit var inputLayoutPasswordAgain: TextInputLayout
    lateinit var inputPasswordAgain: TextInputEditText
    lateinit var buttonConfirm: AppCompatButton

    fun bindViews() {
        // With a null activity every lateinit view stays unset and the confirm listener is never
        // attached, so onClick can't reach submitForm.
        activity?.let {
            val toolbar: Toolbar = it.findViewById(R.id.toolbar)
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setTitle("")
            }
            wholeView = it.findViewById(R.id.whole_view)
            textTitle = it.findViewById(R.id.text_title)
            inputLayoutEmail = it.findViewById(R.id.input_layout_email)
            inputEmail = it.findViewById(R.id.input_email)
            inputLayoutPassword = it.findViewById(R.id.input_layout_password)
            inputLayoutPasswordAgain = it.findViewById(R.id.input_layout_password_again)
            inputPasswordAgain = it.findViewById(R.id.input_password_again)
            inputPassword = it.findViewById(R.id.input_password)
            buttonConfirm = it.findViewById(R.id.button_confirm)
            buttonConfirm.setOnClickListener(this)
        }
    }

    /**
     * Fetches the user's profile with the session. If the result has user info, it saves the
     * session, nickname and head icon URL, passes the email to onEmailReceived and navigates back.
     * A null result or a failure shows the network error toast, and a result without user info
     * does nothing.
     */
    private fun sendVerifyEmail(session: String) {
        val act = activity
        if (act != null) userModule.getUserInfo(
            act, session,
            object : ApiCallback<ApiResponse> {
                override fun onFailure(e: Throwable?) {
                    Toast.makeText(act, R.string.net_error, Toast.LENGTH_SHORT).show()
                }

                override fun onSuccess(result: ApiResponse?) {
                    if (result != null) {
                        result.userInfo?.let {
                            tempManager.saveLogin(act, session, it.nickname, it.headiconURL)
                            onEmailReceived(it.email)
                            act.onBackPressed()
                        }
                    } else Toast.makeText(act, R.string.net_error, Toast.LENGTH_SHORT).show()
                }
            }
        )
    }

    fun onEmailReceived(email: String) {

    }

    /**
     * Checks run in order: email format, then both passwords present, then matching; only the
     * first failure sets an error; the errors of an earlier submission are cleared first.
     */
    private fun submitForm() {
        inputLayoutEmail.error = null
        inputLayoutPassword.error = null
        inputLayoutPasswordAgain.error = null
        val email = inputEmail.text.toString()
        // An invalid email stops here, before the passwords are read; for example, "a@b" fails the
        // pattern, so only the email error shows.
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            val password = inputPassword.text.toString()
            val passwordAgain = inputPasswordAgain.text.toString()
            // If either field is empty, the error always appears under the first password field,
            // even when only the repeat field is blank.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
                inputLayoutPassword.error = inputLayoutPassword.context.getString(R.string.empty_password)
                return
            }
            // An exact string comparison, so case and surrounding spaces both count.
            if (passwordAgain != password) {
                inputLayoutPasswordAgain.error =
                    inputLayoutPasswordAgain.context.getString(R.string.password_not_match)
                return
            }
            activity?.let { act ->
                userModule.register(
                    act, email, password, "",
                    object : ApiCallback<SignUpResult> {
                        override fun onSuccess(result: SignUpResult?) {
                            result?.let {
                                // Only state "0" goes on to the profile fetch, but
                                // ApiMessageHelper shows its toast for every non-null result,
                                // whatever the state.
                                if (it.state == "0") {
                                    sendVerifyEmail(it.session)
                                }
                                ApiMessageHelper.showToastForResponse(act, it)
                            }

                        }

                        override fun onFailure(e: Throwable?) {
                            // A failed request shows the exception's message as a toast and leaves
                            // the form errors untouched.
                            Toast.makeText(act, e?.message.toString(), Toast.LENGTH_SHORT).show()
                        }
                    }
                )
            }

        } else {
            inputLayoutEmail.error = inputLayoutEmail.context.getString(R.string.email_invalid)
        }
    }

    override fun onClick(view: View?) {
        when (view) {
            // Only the confirm button is handled; clicks from any other view fall through
            // silently.
            buttonConfirm -> submitForm()
        }
    }
}
