/*
 * Hosts the forgotten-password screen. After the layout is set, it builds ForgotPasswordPresenter
 * with this activity and two objects from Koin and has it bind its views. Up acts as Back.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.os.Bundle
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.ForgotPasswordPresenter
import org.koin.android.ext.android.get

/**
 * Set a new password with a code sent to the email; ForgotPasswordPresenter does the work.
 */
class ForgetPasswordActivity : BaseActivity() {

    private lateinit var presenter: ForgotPasswordPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        // Built here, after setContentView, because initViews needs the layout. Each get()
        // resolves its type from the presenter's constructor parameters.
        presenter = ForgotPasswordPresenter(this, get(), get())
        presenter.initViews()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
