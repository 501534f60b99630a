/*
 * Holds a header row with an image and a title. bindTitle sets only the title text from the item
 * and leaves the image untouched; callers can reach the image through the exposed imageView.
 * Instances come from the constructor or from the companion factory.
 */
package ui.holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem

class TitleHolder(view: View) : RecyclerView.ViewHolder(view){

    val rootView = view
    val imageView: ImageView = view.findViewById(R.id.imageView)
    val titleView: TextView = view.findViewById(R.id.textView)

    companion object {
        @JvmField
        val factory = TitleHolderFactory()
    }

    fun bindTitle(model: ContentItem) {
        titleView.text = model.title
    }

    class TitleHolderFactory {
        fun create(view: View): TitleHolder {
            return TitleHolder(view)
        }
    }
}
