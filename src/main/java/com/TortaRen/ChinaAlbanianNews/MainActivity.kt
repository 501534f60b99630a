package com.TortaRen.ChinaAlbanianNews

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.BaseActivity
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MainFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.MeFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.RadioFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.SearchFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.TheatreFragment
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The app's one main screen: the bottom tabs, and above them the sub-screens that showFragment
 * opens, which back closes again one by one.
 */
class MainActivity : BaseActivity() {

    private val tabs: Map<Int, () -> Fragment> = linkedMapOf(
        R.id.tab_news to { MainFragment.newInstance() },
        R.id.tab_radio to { RadioFragment.newInstance() },
        R.id.tab_theatre to { TheatreFragment.newInstance() },
        R.id.tab_search to { SearchFragment.newInstance() },
        R.id.tab_me to { MeFragment.newInstance() }
    )

    lateinit var bottomNavigation: BottomNavigationView
    private lateinit var pageContainer: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        pageContainer = findViewById(R.id.page_container)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation.setOnNavigationItemSelectedListener { showTab(it.itemId) }
        supportFragmentManager.addOnBackStackChangedListener {
            pageContainer.visibility = if (supportFragmentManager.backStackEntryCount > 0) View.VISIBLE else View.GONE
        }
        if (savedInstanceState == null) {
            bottomNavigation.selectedItemId = if (tabs.containsKey(R.id.tab_news)) R.id.tab_news else tabs.keys.first()
            openPushedContent(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openPushedContent(intent)
    }

    /**
     * Opens the item of a tapped push notification: MessageService puts it under "content".
     */
    private fun openPushedContent(intent: Intent?) {
        (intent?.getSerializableExtra("content") as? ContentItem)?.let { ContentNavigator.openContent(this, it) }
    }

    /**
     * Shows the tab's fragment, made on first use and kept while other tabs show. A tab
     * without a screen is not selected.
     */
    private fun showTab(itemId: Int): Boolean {
        val factory = tabs[itemId] ?: return false
        val tag = "tab_$itemId"
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.tag?.startsWith("tab_") == true }.forEach { transaction.hide(it) }
        val fragment = supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) transaction.add(R.id.tab_container, factory(), tag) else transaction.show(fragment)
        transaction.commit()
        return true
    }

    /**
     * Opens a sub-screen over the tabs; back returns to what showed before.
     */
    fun showFragment(fragment: Fragment, tag: String) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.page_container, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }
}
