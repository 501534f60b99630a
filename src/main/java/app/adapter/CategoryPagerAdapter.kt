/*
 * Turns a list of category items into pager pages, one fragment per category, and keeps the list
 * for page titles. updateCategories clears and refills the fragment list in step with categories,
 * then notifies the pager, so getCount, getItem and getPageTitle all work by the same position.
 */
package app.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.NewsOnlyFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.NewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoNewsSubFragment
import com.TortaRen.ChinaAlbanianNews.ui.fragment.VideoSubFragment

class CategoryPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * Index i here belongs to the category at index i of categories, so a page and its title stay
     * matched.
     */
    val fragments: ArrayList<MainActivityFragment> = ArrayList()

    var categories: List<CategoryItem>? = null

    /**
     * Replaces every page at once, and an empty list leaves zero pages. Example: ids [94, 5] where
     * id 5 has type 1 give a mixed video/news page, then a video page.
     */
    fun updateCategories(category: List<CategoryItem>) {
        fragments.clear()
        categories = category
        val size = category.size
        for (i in 0 until size) {
            // Category 94 gets the mixed video/news page; otherwise the type picks the page
            if (category[i].id == 94) {
                fragments.add(VideoNewsSubFragment.newInstance(category[i]))
            } else if (category[i].type == 1) {
                fragments.add(VideoSubFragment.create(category[i]))
            } else if (category[i].type == 2) {
                fragments.add(NewsOnlyFragment.newInstance(category[i]))
            } else {
                fragments.add(NewsSubFragment.newInstance(category[i]))
            }
        }
        this.notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * Returns an empty title while categories is null or the position lies past its end.
     */
    override fun getPageTitle(position: Int): CharSequence {
        categories?.let {
            if (position < it.size) {
                return it[position].name
            }
        }
        return ""
    }
}
