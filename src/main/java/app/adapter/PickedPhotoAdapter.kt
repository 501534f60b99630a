/*
 * Shows photos the user picked, held as MediaFile entries, in photo rows. Each row loads the file
 * of its entry through ImageHolder.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import pl.aprilapps.easyphotopicker.MediaFile
import ui.holder.ImageHolder

/**
 * The list is kept by reference, so changes made to it elsewhere show only after the caller
 * notifies the adapter.
 */
class PickedPhotoAdapter( var imagesFiles:ArrayList<MediaFile>):RecyclerView.Adapter<ImageHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo,parent,false)
        return ImageHolder.factory.create(view)
    }

    override fun getItemCount(): Int {
        return imagesFiles.size
    }

    override fun onBindViewHolder(holder: ImageHolder, position: Int) {
        // The holder gets the file of each picked item.
        holder.loadFile(imagesFiles[position].file)
    }

}
