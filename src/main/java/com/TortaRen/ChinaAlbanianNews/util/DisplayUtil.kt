package com.TortaRen.ChinaAlbanianNews.util

import android.content.Context

object DisplayUtil {

    /**
     * Converts dp to pixels
     */
    fun dpToPx(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to nearest for non-negative input, e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Converts pixels to dp
     */
    fun pxToDp(context: Context, px: Float): Int {
        val density = context.resources.displayMetrics.density
        // Same rounding; for example, 100px at density 3 is 33.33, giving 33.
        return (px / density + 0.5f).toInt()
    }

    /**
     * Gets the screen height in dp
     */
    fun getScreenHeightDp(context: Context): Int {
        val heightPx = context.resources.displayMetrics.heightPixels.toFloat()
        return pxToDpRaw(context, heightPx)
    }

    /**
     * Gets the screen width in pixels
     */
    fun getScreenWidthPx(context: Context): Float {
        return context.resources.displayMetrics.widthPixels.toFloat()
    }

    /**
     * Gets the screen height in pixels
     */
    fun getScreenHeightPx(context: Context): Float {
        return context.resources.displayMetrics.heightPixels.toFloat()
    }

    /**
     * Gets the status bar height
     */
    fun getStatusBarHeight(context: Context): Int {
        // Looks up the system status bar dimension by name; a missing resource gives id 0, so the
        // height falls back to 0.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else {
            0
        }
    }

    /**
     * Raw pixel to dp conversion
     */
    private fun pxToDpRaw(context: Context, px: Float): Int {
        val density = context.resources.displayMetrics.density
        // Same computation as pxToDp.
        return (px / density + 0.5f).toInt()
    }

    /**
     * Converts dp to pixels
     */
    fun dpToPxRounded(context: Context, dp: Float): Int {
        val density = context.resources.displayMetrics.density
        // Same computation as dpToPx.
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Gets the screen height in dp
     */
    fun getScreenHeightDpRounded(context: Context): Int {
        val heightPx = context.resources.displayMetrics.heightPixels.toFloat()
        val density = context.resources.displayMetrics.density
        // Same result as getScreenHeightDp.
        return (heightPx / density + 0.5f).toInt()
    }
}
