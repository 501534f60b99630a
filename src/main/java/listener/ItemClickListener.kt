package listener

import android.view.View

/**
 * Click on a list row or one of its parts; position is the adapter position of the row.
 */
interface ItemClickListener {
    /**
     * view is nullable, so handlers must cope with a click reported without one.
     */
    fun onItemClick(view: View?, position: Int)
}
