package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.adapter.PhotoPagerAdapter
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity

/**
 * Pages through the pictures of the extra "images" (a list of addresses), starting at the one of
 * the extra "pos"; a tap on a picture closes it.
 */
class PhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("images") as List<String>? ?: emptyList()
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = PhotoPagerAdapter(images)
        // Set after the adapter; ViewPager clamps a pos past the last picture.
        viewPager.currentItem = intent.getIntExtra("pos", 0)
    }
}
