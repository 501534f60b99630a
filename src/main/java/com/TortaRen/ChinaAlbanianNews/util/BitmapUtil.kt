package com.TortaRen.ChinaAlbanianNews.util

import android.graphics.Bitmap

object BitmapUtil {

    /**
     * Scales the bitmap down to maxWidth pixels wide, keeping its aspect ratio; a bitmap no wider
     * is returned as it is.
     */
    fun scale(bitmap: Bitmap, maxWidth: Int): Bitmap {
        if (bitmap.width <= maxWidth) return bitmap
        // Integer division rounds down, e.g. 1000×750 scaled to 400 gives 300; at least 1 px
        // stays.
        val height = bitmap.height * maxWidth / bitmap.width
        return Bitmap.createScaledBitmap(bitmap, maxWidth, maxOf(height, 1), true)
    }
}
