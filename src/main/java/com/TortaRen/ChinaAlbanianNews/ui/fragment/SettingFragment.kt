/*
 * Builds the settings screen. When the fragment is created it resolves a UserSettings, an
 * ApiClient and a UserModule from the Koin container and passes them, with the host activity, to a
 * SettingsController. Once the layout is inflated, it asks that controller to bind the views and
 * then refresh them.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import app.detail.SettingsController
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import app.user.UserModule
import app.news.UserSettings
import app.api.ApiClient
import kotlin.jvm.JvmStatic

/**
 * Hands the settings screen to a SettingsController helper, which binds and refreshes the inflated
 * views; this class only wires dependencies and lifecycle.
 */
class SettingFragment : MainActivityFragment() {

    /**
     * This is set in onCreate, which the fragment lifecycle runs before onViewCreated, so
     * bindViews always finds it set.
     */
    private lateinit var present: SettingsController

    companion object {
        @JvmStatic
        fun newInstance(): SettingFragment {
            return SettingFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val storage : UserSettings = get()
        // Koin's inject is lazy, so the ApiClient is resolved when the constructor below first
        // reads it.
        val service : ApiClient by inject()
        //load from koin container


        val userModule: UserModule = get()

        present = SettingsController(mainActivity, storage, service, userModule)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These run on every new view hierarchy, so the controller binds the current views before
        // it refreshes them.
        present.bindViews(view)
        present.refreshViews()
    }
}
