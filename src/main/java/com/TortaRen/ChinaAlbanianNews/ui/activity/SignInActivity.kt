package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.content.Intent
import android.os.Bundle
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.SignInPresent

/**
 * Sign in with an email and password or a social account; SignInPresent does the work and gets
 * the results of the Facebook and Google sign-in screens.
 */
class SignInActivity : BaseActivity() {

    private lateinit var present: SignInPresent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_in)
        // Made after setContentView, since initViews looks up the layout.
        present = SignInPresent(this)
        present.initViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded; the Facebook and Google screens answer here.
        present.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
