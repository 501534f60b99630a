/*
 * Hosts the registration screen. After the layout is set, it builds RegisterPresenter with this
 * activity and three objects from Koin, then binds the views. Up acts as Back.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.os.Bundle
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.RegisterPresenter
import org.koin.android.ext.android.get

/**
 * Register with an email and password; RegisterPresenter does the work.
 */
class RegisterActivity : BaseActivity() {

    private lateinit var presenter: RegisterPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Each get() takes its type from the presenter's constructor. Built after setContentView
        // because bindViews needs the layout.
        presenter = RegisterPresenter(this, get(), get(), get())
        presenter.bindViews()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
