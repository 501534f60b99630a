// Stand-in for EasyImage (pl.aprilapps.easyphotopicker, not served by any registry): the camera
// and gallery picker. It asks the system camera or gallery for media and hands what was picked
// back as files copied into the app's cache.
package pl.aprilapps.easyphotopicker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File

class EasyImage {

    /**
     * Opens the camera; the photo comes back through [handleActivityResult].
     */
    fun takePhoto(activity: Activity) {
        // Without EXTRA_OUTPUT the camera returns only a small thumbnail in the "data" extra;
        // EasyImage saves the full-size photo to a file.
        activity.startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO)
    }

    /**
     * Opens the gallery for one or more photos (and videos with [withVideos]); they come back
     * through [handleActivityResult].
     */
    fun pickFromGallery(activity: Activity, withVideos: Boolean = false) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
            .setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        if (withVideos) intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        activity.startActivityForResult(intent, REQUEST_PICK_GALLERY)
    }

    /**
     * Takes an activity result. Returns false when it is not the answer to a pick started here;
     * otherwise true, after handing the picked files to [onPicked] (not called when the pick was
     * cancelled or gave nothing).
     */
    fun handleActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        activity: Activity,
        onPicked: (Array<MediaFile>) -> Unit
    ): Boolean {
        if (requestCode != REQUEST_TAKE_PHOTO && requestCode != REQUEST_PICK_GALLERY) return false
        if (resultCode != Activity.RESULT_OK || data == null) return true
        val folder = File(activity.cacheDir, FOLDER).apply { mkdirs() }
        val files = ArrayList<MediaFile>()
        if (requestCode == REQUEST_TAKE_PHOTO) {
            val photo = data.extras?.get("data") as? Bitmap
            if (photo != null) {
                val file = File(folder, "photo_${System.currentTimeMillis()}.jpg")
                file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                files.add(MediaFile(file))
            }
        } else {
            val uris = ArrayList<Uri>()
            val clipData = data.clipData
            if (clipData != null) {
                for (i in 0 until clipData.itemCount) uris.add(clipData.getItemAt(i).uri)
            } else {
                data.data?.let { uris.add(it) }
            }
            uris.forEachIndexed { i, uri ->
                val file = File(folder, "picked_${System.currentTimeMillis()}_$i.${extension(activity, uri)}")
                if (copy(activity, uri, file)) files.add(MediaFile(file))
            }
        }
        if (files.isNotEmpty()) onPicked(files.toTypedArray())
        return true
    }

    private fun extension(activity: Activity, uri: Uri): String =
        activity.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
            ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).takeIf { it.isNotEmpty() }
            ?: "jpg"

    private fun copy(activity: Activity, uri: Uri, target: File): Boolean {
        val input = activity.contentResolver.openInputStream(uri) ?: return false
        input.use { source -> target.outputStream().use { source.copyTo(it) } }
        return true
    }

    companion object {
        const val REQUEST_TAKE_PHOTO = 7457
        const val REQUEST_PICK_GALLERY = 7458
        private const val FOLDER = "EasyImage"
    }
}
