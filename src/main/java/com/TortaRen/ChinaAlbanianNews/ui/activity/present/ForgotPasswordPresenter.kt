/*
 * Runs a three-step forgot-password screen: enter an email, then a verification code, then a new
 * password. It moves between steps by showing and hiding layouts. initViews must run first,
 * because it binds the views and registers the listeners that onClick relies on. onClick works out
 * the current step from which layout is visible. In the email step it requests a pin, and a
 * response with state "0" reveals the code input. The code listener stores the finished code, and
 * the password step sends email, code and new password to resetPassword, whose callback closes the
 * screen on state "0".
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity.present

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.account.ModifyPasswordResponse
import app.account.SendCodeResponse
import app.feedback.ApiMessageHelper
import app.news.UserSettings
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.view.CodeInputView
import com.mitano.userplatform.constant.PasswordEmailLanguage
import com.mitano.userplatform.constant.PinType
import com.mitano.userplatform.constant.PinWay
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import app.user.UserModule
import app.api.ApiCallback

/**
 * When activity is null, initViews and onClick both do nothing, so the lateinit views are never
 * bound.
 */
class ForgotPasswordPresenter(private val activity: AppCompatActivity?, private val tempManager: UserSettings, private val userModule: UserModule) : View.OnClickListener{
    private lateinit var wholeView: ConstraintLayout
    private lateinit var textTitle: TextView
    private lateinit var textInfo: TextView
    private lateinit var inputCode: CodeInputView
    private lateinit var inputLayoutEmail: TextInputLayout
    private lateinit var inputEmail: TextInputEditText
    private lateinit var inputLayoutPassword: TextInputLayout
    private lateinit var inputPassword: TextInputEditText
    private lateinit var inputLayoutPasswordAgain: TextInputLayout
    private lateinit var inputPasswordAgain: TextInputEditText
    private lateinit var buttonConfirm: AppCompatButton

    /**
     * verifyCode is set only when the code view reports a finished input. email is re-read from
     * the email field on every confirm click, even after that field is hidden, so it keeps
     * whatever text was typed earlier.
     */
    var verifyCode = ""
    var email = ""


    fun initViews(){
        activity?.let {
            val toolbar: Toolbar = it.findViewById(R.id.toolbar)
            it.setSupportActionBar(toolbar)
            it.supportActionBar?.let {actionBar->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setHomeButtonEnabled(true)
                actionBar.setDisplayShowHomeEnabled(true)
                actionBar.setTitle("")
            }

            wholeView = it.findViewById(R.id.whole_view)
            textTitle = it.findViewById(R.id.text_title)
            textInfo = it.findViewById(R.id.text_info)
            inputCode = it.findViewById(R.id.view_code_input)
            inputLayoutEmail = it.findViewById(R.id.input_layout_email)
            inputEmail = it.findViewById(R.id.input_email)
            inputLayoutPassword = it.findViewById(R.id.input_layout_password)
            inputPassword = it.findViewById(R.id.input_password)
            inputLayoutPasswordAgain = it.findViewById(R.id.input_layout_password_again)
            inputPasswordAgain = it.findViewById(R.id.input_new_password_again)
            buttonConfirm = it.findViewById(R.id.button_confirm)
            buttonConfirm.setOnClickListener(this)

            // A null completed code leaves the screen on the code step. A non-null code hides the
            // code view and shows both password fields, and title and info get the same string.
            inputCode.setOnInputListener(object :CodeInputView.OnInputListener{
                override fun onInputComplete(code: String?) {
                    code?.let {
                        verifyCode = it
                        inputLayoutPassword.visibility = View.VISIBLE
                        inputLayoutPasswordAgain.visibility = View.VISIBLE
                        inputCode.visibility = View.GONE
                        textInfo.text = inputCode.context.getString(R.string.input_new_password)
                        textTitle.text = inputCode.context.getString(R.string.input_new_password)
                    }
                }

                override fun onInputChange() {
                }

            })
        }
    }

    override fun onClick(view: View?) {
        activity?.let {
            // Only the confirm button is handled; clicks from any other view are ignored.
            if(view==buttonConfirm){
                email = inputEmail.text.toString()
                // The email layout is checked first, so the password branch runs only once the
                // email step is hidden. While only the code view is showing, neither branch
                // matches and a click does nothing.
                if(inputLayoutEmail.visibility==View.VISIBLE){
                    if(TextUtils.isEmpty(email)){
                        inputLayoutEmail.error = it.getString(R.string.empty_field)
                        return
                    }else{
                        // Asks for a retrieve-password pin sent by email. A null response is
                        // ignored entirely.
                        userModule.sendPin(it, "", email, PinWay.Email, PinType.RetrievePassword, PasswordEmailLanguage.English, object : ApiCallback<SendCodeResponse>{
                            override fun onSuccess(response: SendCodeResponse?) {
                                response?.let {sendCodeResponse->
                                    val context = it
                                    // Only state "0" advances to the code step. Any other state
                                    // keeps the email step, but the toast below is still shown for
                                    // every non-null response.
                                    if(sendCodeResponse.state=="0"){
                                        inputLayoutEmail.visibility = View.GONE
                                        inputCode.visibility = View.VISIBLE
                                        textInfo.text = context.getString(R.string.enter_verify_code_info)
                                        textTitle.text = context.getString(R.string.enter_verify_code)
                                    }
                                    ApiMessageHelper.showToastForResponse(context, sendCodeResponse)

                                }
                            }

                            override fun onError(e: Throwable?) {
                                // Request failures are shown as the error text under the email
                                // field.
                                inputLayoutEmail.error = e?.message.toString()
                            }

                        })
                    }
                }else if(inputLayoutPassword.visibility==View.VISIBLE){
                    val password = inputPassword.text.toString()
                    val passwordAgain = inputPasswordAgain.text.toString()
                    // Matching runs before any other check, so two empty passwords count as equal
                    // and pass this test.
                    if(password!=passwordAgain){
                        inputLayoutPasswordAgain.error = it.getString(R.string.password_not_match)
                        return
                    }
                    // With no email, the screen returns to the email step: it shows the email and
                    // code inputs together and hides both password fields.
                    if(TextUtils.isEmpty(email)){
                        inputLayoutEmail.visibility = View.VISIBLE
                        inputCode.visibility = View.VISIBLE
                        inputLayoutPasswordAgain.visibility = View.GONE
                        inputLayoutPassword.visibility = View.GONE
                        return
                    }
                    // Sends the verifyCode stored by the code listener. The callback keeps the
                    // activity and this presenter so it can show a result or an error later.
                    userModule.resetPassword(it, email, verifyCode, password, ResetPasswordCallback(it, this))
                }
            }
        }
    }


    /**
     * As a nested class it can reach the presenter's private views; it uses this to show errors on
     * the repeated-password field.
     */
    private class ResetPasswordCallback(private val activity: AppCompatActivity, private val presenter: ForgotPasswordPresenter): ApiCallback<ModifyPasswordResponse>{
        override fun onSuccess(response: ModifyPasswordResponse?) {
            response?.let {
                if(it.state=="0"){
                    // State "0" leaves the screen through the back action. The response toast is
                    // shown whether or not the state is "0".
                    activity.onBackPressed()
                }
                ApiMessageHelper.showToastForResponse(activity, it)
            }
        }

        override fun onError(e: Throwable?) {
            // Errors appear under the repeated-password field, the one visible during this step.
            presenter.inputLayoutPasswordAgain.error = e?.message.toString()
        }

    }

}
