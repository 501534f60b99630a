/*
 * Shows an article. After the layout is set, the presenter prepares its web view, the title and
 * time come from the ContentItem in the extra "item", and then the presenter loads the content. Up
 * acts as Back.
 */
package com.TortaRen.ChinaAlbanianNews.ui.activity

import android.os.Bundle
import android.widget.TextView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.present.DetailPagePresenter

/**
 * The article page outside MainActivity: the item of the extra "item" with the page that
 * DetailPagePresenter renders; Up goes back.
 */
class DetailActivity : BaseActivity() {

    /**
     * Created with the activity, before onCreate runs; this activity calls it only after
     * setContentView.
     */
    private val presenter = DetailPagePresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail)
        presenter.setupWebView()
        (intent.getSerializableExtra("item") as ContentItem?)?.let {
            findViewById<TextView>(R.id.textTitle).text = it.showTitle()
            findViewById<TextView>(R.id.textTime).text = it.date
        }
        presenter.loadContent()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
