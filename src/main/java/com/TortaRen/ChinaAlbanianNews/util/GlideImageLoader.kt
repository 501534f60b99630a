/*
 * Loads a drawable resource or a URL into an ImageView through Glide, always with the shared
 * placeholder, and crops it to fill the view. After each load request the grey-theme flag is read
 * from the Koin-provided UserSettings, and a saturation-zero color filter is set on the view or
 * cleared. The filter belongs to the view rather than the request, so it covers the placeholder
 * and the later image alike.
 */
package com.TortaRen.ChinaAlbanianNews.util

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.widget.ImageView

import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import app.news.UserSettings
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop

import org.koin.core.KoinComponent

object GlideImageLoader : KoinComponent {

    /**
     * Every loader applies the same greyscale filter after the load when the grey theme is set, and
     * clears it otherwise.
     */
    fun loadResImage(resImage: Int, image: ImageView) {
        // Requests go through AppController.instance, not the ImageView's own context.
        Glide.with(AppController.instance)
            .load(resImage)
            .placeholder(R.mipmap.placeholder)
            .transform(CenterCrop())
            .into(image)

        // Saturation 0 turns the image grey; with the theme off the filter is cleared, so a reused
        // view does not keep it.
        if (getKoin().get<UserSettings>().isGreyTheme) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            val colorMatrixColorFilter = ColorMatrixColorFilter(matrix)
            image.colorFilter = colorMatrixColorFilter
        } else image.colorFilter = null
    }

    fun loadUrlImage(url: String, image: ImageView) {
        Glide.with(AppController.instance)
            .load(url)
            .placeholder(R.mipmap.placeholder)
            .transform(CenterCrop())
            .into(image)

        // UserSettings is fetched on every call, so a theme change takes effect on the next load
        // into each view.
        if (getKoin().get<UserSettings>().isGreyTheme) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            val colorMatrixColorFilter = ColorMatrixColorFilter(matrix)
            image.colorFilter = colorMatrixColorFilter
        } else image.colorFilter = null
    }

    /**
     * Sets the placeholder too; it differs from loadResImage only by using centerCrop.
     */
    fun loadResImageCenterCrop(resImage: Int, image: ImageView) {
        Glide.with(AppController.instance)
            .load(resImage)
            .placeholder(R.mipmap.placeholder)
            .centerCrop()
            .into(image)

        if (getKoin().get<UserSettings>().isGreyTheme) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            val colorMatrixColorFilter = ColorMatrixColorFilter(matrix)
            image.colorFilter = colorMatrixColorFilter
        } else image.colorFilter = null
    }

    /**
     * This is the URL counterpart of loadResImageCenterCrop, with the same placeholder and the
     * same grey-filter handling.
     */
    fun loadUrlImageCenterCrop(url: String, image: ImageView) {
        Glide.with(AppController.instance)
            .load(url)
            .placeholder(R.mipmap.placeholder)
            .centerCrop()
            .into(image)

        if (getKoin().get<UserSettings>().isGreyTheme) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0F)
            val colorMatrixColorFilter = ColorMatrixColorFilter(matrix)
            image.colorFilter = colorMatrixColorFilter
        } else image.colorFilter = null
    }

}
