package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import kotlin.jvm.JvmStatic

/**
 * A simple [Fragment] subclass.
 * Use the [TheatreFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class TheatreFragment : MainActivityFragment() {

    /**
     * The fragment takes no arguments, so the factory just calls the constructor.
     */
    companion object TheatreCompanion {
        @JvmStatic
        fun newInstance() = TheatreFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is only inflated from the layout; no other setup is done here.
        return inflater.inflate(R.layout.fragment_theatre, container, false)
    }
}
