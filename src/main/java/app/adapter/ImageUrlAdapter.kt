/*
 * Shows a list of image paths as photo rows, one holder per string, each loaded by path through
 * ImageHolder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import ui.holder.ImageHolder

/**
 * The list is kept by reference, and no method here notifies after it changes, so the caller must
 * do that.
 */
class ImageUrlAdapter(var images: ArrayList<String>) : RecyclerView.Adapter<ImageHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_photo, parent, false)
        return ImageHolder.factory.create(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        holder.loadPath(images[position])
    }

}
