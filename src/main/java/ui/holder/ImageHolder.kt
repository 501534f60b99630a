/*
 * Holds one image cell for a RecyclerView and loads either a File or a path string into its
 * ImageView through Glide, using AppController.instance as the request context. The companion
 * factory only calls the public constructor.
 */
package ui.holder

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import java.io.File

class ImageHolder(view: View): RecyclerView.ViewHolder(view) {

    val rootView: View = view;
    val imageView: ImageView = view.findViewById(R.id.imageView)

    companion object {
        @JvmField
        val factory = ImageHolderFactory()
    }

    fun loadFile(file: File) {
        Glide.with(AppController.instance).load(file).into(imageView)

    }

    fun loadPath(filePath: String) {
        Glide.with(AppController.instance).load(filePath).into(imageView)
    }

    class ImageHolderFactory {
        fun create(view: View): ImageHolder {
            return ImageHolder(view)
        }
    }
}
