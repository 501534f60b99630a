/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view for a position and
 * returns that same view as the page key, destroyItem removes it, and isViewFromObject matches the
 * two by identity.
 */
package app.adapter

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class ViewPagerAdapter(private val views: List<View>) :
    PagerAdapter() {
    override fun destroyItem(
        container: ViewGroup,
        position: Int, `object`: Any
    ) {
        container.removeView(views[position])
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun instantiateItem(
        container: ViewGroup,
        position: Int
    ): Any {
        container.addView(views[position])
        return views[position]
    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }
}
