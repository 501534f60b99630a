/*
 * Lets a user write a community post with a title, a body and picked media, then upload it. Picked
 * media come in through mediaFiles, and onViewCreated passes them to showMedia. showMedia uses the
 * first file to choose between a photo grid of at most nine items and a video preview. For a
 * video, it starts a background GIF encoding whose file becomes both the player cover and
 * thumbnailFile. The post button's onClick checks the text fields, turns mediaFiles into plain
 * files and calls postCommunity with a PostCallback that closes the progress dialog and goes back
 * on an ok response.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.app.ProgressDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.KeyboardUtils
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.adapter.PickedPhotoAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.UserSettings
import response.BaseCommunityResponse
import gif.GifEncoder
import org.koin.android.ext.android.get
import pl.aprilapps.easyphotopicker.MediaFile
import java.io.File

class CreatePostFragment : MainActivityFragment(), View.OnClickListener {
    private lateinit var recyclerView: RecyclerView

    private lateinit var videoPlayer: CellVideoView

    private var adapter: PickedPhotoAdapter? = null

    private lateinit var editTitle: EditText

    private lateinit var editContent: EditText

    private lateinit var buttonPost: AppCompatButton

    private lateinit var imageViewTest: ImageView
    /**
     * Read by onViewCreated and onClick. In photo mode, showMedia replaces it with the filtered
     * and trimmed list, so the upload sends exactly what the grid shows. In video mode it is left
     * as picked.
     */
    var mediaFiles: List<MediaFile>? = null
    /**
     * Set only when the GIF cover is ready. It stays null in photo mode or while encoding runs,
     * and onClick passes it as the post's thumbnail whatever its state.
     */
    private var thumbnailFile: File? = null

    private val accountService: UserSettings = get()

    /**
     * Resolved through Koin when the fragment is constructed; onClick submits the post through it.
     */
    private val postService: ApiClient = get()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoPlayer = view.findViewById(R.id.videoView)
        recyclerView = view.findViewById(R.id.recyclerView)
        // Photos are laid out three per row.
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        editContent = view.findViewById(R.id.edit_content)
        editTitle = view.findViewById(R.id.edit_title)
        buttonPost = view.findViewById(R.id.button_post)
        imageViewTest = view.findViewById(R.id.imageViewTest)
        buttonPost.setOnClickListener(this)
        // With nothing picked, both media views are hidden and only the text fields remain.
        if (mediaFiles != null) {
            showMedia(mediaFiles!!)
        } else {
            videoPlayer.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases every GSY player so a preview video stops once the view is gone.
        GSYVideoManager.releaseAllVideos()
    }

    fun enterFullscreen(player: StandardGSYVideoPlayer) {
        val activity = getActivity()
        activity?.let {
            // Hides the keyboard first so it does not stay over the fullscreen player.
            KeyboardUtils.hideKeyboard(activity)
            player.startWindowFullscreen(activity, true, true)
        }

    }

    fun showMedia(mediaFiles: List<MediaFile>) {
        // An empty list changes nothing, so any earlier visibility and adapter stay.
        if (mediaFiles.isEmpty()) {
            return
        }


        val mediaPath = mediaFiles[0].file.absolutePath
        // Only the first file decides the mode, and a path counts as video when it ends in mp4,
        // MP4, mov or MOV. For example, a list starting with clip.MOV takes the video branch even
        // if photos follow.
        if (!mediaPath.endsWith("mp4")
            && !mediaPath.endsWith("MP4")
            && !mediaPath.endsWith("mov")
            && !mediaPath.endsWith("MOV")
        ) {
            videoPlayer.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
            // Display the images
            var files = ArrayList(mediaFiles)
            // Works on a copy of the list, and removes through the iterator because removing from
            // the list while looping over it would throw.
            val fileIt = files.iterator()
            var containsVideo = false
            while (fileIt.hasNext()) {
                val file = fileIt.next()
                val path = file.file.absolutePath
                if (path.endsWith("mp4")
                    || path.endsWith("MP4")
                    || path.endsWith("mov")
                    || path.endsWith("MOV")
                ) {
                    fileIt.remove()
                    containsVideo = true
                }
            }
            if (containsVideo) {
                Toast.makeText(activity, getString(R.string.photo_only), Toast.LENGTH_SHORT).show()
            }
            // For example, 12 picked files with 2 videos leave 10 photos, and this keeps the first
            // 9.
            if (files.size > 9) {
                files = ArrayList(files.subList(0, 9))
            }
            // Storing the result here means onClick uploads only the photos shown.
            this.mediaFiles = files
            adapter = PickedPhotoAdapter(files)
            recyclerView.adapter = adapter
        } else {
            videoPlayer.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
            val gsyVideoOption = GSYVideoOptionBuilder()
            // The player is built on the first file's local path, with caching off and a fixed
            // play tag.
            gsyVideoOption.setIsTouchWiget(false)
                .setUrl(mediaPath)
                .setVideoTitle("Post")
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag("VideoViewHolder")
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        // Shows the callback's first extra argument as the title in fullscreen,
                        // while the inline title is hidden below.
                        videoPlayer.currentPlayer.titleTextView.text = objects[0].toString()
                    }

                })
                .build(videoPlayer)
            // The inline title and back button are hidden, since the page itself provides them.
            videoPlayer.currentPlayer.titleTextView.visibility = View.GONE
            videoPlayer.backButton.visibility = View.GONE
            // Replaces the default fullscreen action so the keyboard is hidden before switching.
            videoPlayer.fullscreenButton.setOnClickListener {
                enterFullscreen(videoPlayer)
            }
            // Starts the cover encoding at once, so thumbnailFile can be ready before the user
            // posts.
            generateThumbnail(mediaPath)
        }
    }


    // Builds a GIF from the video off the main thread and shows it as the player's cover
    fun generateThumbnail(videoPath: String) {
        // Returns without showing a dialog or encoding when the fragment has no context.
        val context = context ?: return
        // The timestamp gives each encoding run its own file name under the cache's videoThumbnail
        // folder.
        val tempGifFileName =
            "${context.externalCacheDir?.path}${File.separator}videoThumbnail${File.separator}thumbnail_${System.currentTimeMillis()}.gif"
        val progressDialog = ProgressDialog.show(context, "", getString(R.string.processing))
        progressDialog.show()

        // Stores the file for the upload, loads it as the player cover with a placeholder, and
        // closes the dialog.
        val onThumbnailReady = { file: File ->
            thumbnailFile = file
            videoPlayer.loadCoverImage(file.path, R.mipmap.placeholder)
            progressDialog.dismiss()
        }

        // The GIF encoding runs on the scheduler passed to subscribeOn and the result is delivered
        // on the one passed to observeOn; onThumbnailReady touches views, so the delivery side must be the UI
        // thread.
        Observable.create<File> {
            // The encoder lives in the companion and gets only strings and the emitter, so the
            // background work touches no views.
            createThumbnailGif(tempGifFileName, videoPath, it)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onThumbnailReady(it) }, { print(it); progressDialog.dismiss() }, { progressDialog.dismiss() })

    }

    override fun onClick(v: View?) {
        // click submit button
        if (v == buttonPost) {
            // need check title
            // check content
            // post photo
            val title = editTitle.text.toString()
            // TextUtils.isEmpty only rejects length zero, so a title of only spaces passes.
            if (TextUtils.isEmpty(title)) {
                Toast.makeText(buttonPost.context, R.string.empty_field, Toast.LENGTH_SHORT).show()
                return
            }
            val content = editContent.text.toString()
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(buttonPost.context, R.string.empty_field, Toast.LENGTH_SHORT).show()
                return
            }
            // Stays null when nothing was picked, so postCommunity receives null rather than an
            // empty list.
            var files: MutableList<File>? = null
            val pickedFiles = mediaFiles
            if (pickedFiles != null) {
                files = ArrayList<File>()
                for (mediaFile in pickedFiles) {
                    files.add(mediaFile.file)
                }
            }
            val dialog = ProgressDialog.show(activity, "", getString(R.string.uploading))
            activity?.let { KeyboardUtils.hideKeyboard(it) }
            dialog.show()
            // Runs asynchronously; the dialog stays up until PostCallback dismisses it on success
            // or failure.
            postService.postCommunity(
                title,
                content,
                files,
                thumbnailFile,
                PostCallback(dialog, this)
            )
        }
    }

    /**
     * Keeps a hard reference to the fragment until the request ends; activity may be null once the
     * fragment is detached, and onBackPressed then does nothing.
     */
    private class PostCallback(
        private val dialog: ProgressDialog,
        private val fragment: CreatePostFragment
    ) : ResponseCallback<BaseCommunityResponse> {

        override fun onFailure(e: Throwable?) {
            dialog.dismiss()
            val context = fragment.context ?: return
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show()
        }

        override fun onSuccess(response: BaseCommunityResponse?) {
            dialog.dismiss()
            // A null response only closes the dialog, with no message.
            if (response == null) {
                return
            }
            val context = fragment.context ?: return
            Toast.makeText(context, response.message, Toast.LENGTH_SHORT)
                .show()
            // The server's message is shown either way, but the screen is left only when the
            // response is ok.
            if (response.ok) {
                fragment.activity?.onBackPressed()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): CreatePostFragment {
            // Takes no arguments, so mediaFiles must be set on the instance for media to appear.
            return CreatePostFragment()
        }

        private fun createThumbnailGif(
            tempGifFileName: String,
            videoPath: String,
            emitter: ObservableEmitter<File>
        ) {
            // This only names the output path; the encoder writes the GIF there, and the same File
            // is emitted on success.
            val gifFile = File(tempGifFileName)

            val encoder = GifEncoder(tempGifFileName)
            encoder.setQuality(90)
            encoder.setFrameRate(2)
            encoder.setScale(2)
            // Encodes only the first 3000 ms of the video; a frame is emitted only when encoding
            // succeeds, and onComplete follows unless encoding throws, so the complete or the
            // error handler closes the dialog either way.
            if (encoder.encode(videoPath, 0L, 3000L, 100L)) {
                emitter.onNext(gifFile)
            }
            emitter.onComplete()
        }
    }
}
