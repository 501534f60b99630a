package com.TortaRen.ChinaAlbanianNews.util

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    /**
     * Hides the soft keyboard that the focused view of the activity holds open.
     */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With nothing focused, the decor view's window token still lets the keyboard be hidden.
        val view = activity.currentFocus ?: activity.window.decorView
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
