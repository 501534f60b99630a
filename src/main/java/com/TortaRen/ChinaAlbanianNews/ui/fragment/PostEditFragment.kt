/*
 * Lets the user edit or delete an existing community post held in communityItem. Once the view is
 * created, populateView fills the title and text fields and shows the post's media either in a
 * video player or in a three-column image grid. Saving checks both fields and sends the update,
 * with the post's existing file paths, behind a progress dialog. Deleting goes through a
 * confirmation dialog. Either one, on success, posts the "communityChange" string on the EventBus
 * and goes back. communityItem has to be set before the view is created; otherwise the fields stay
 * empty and save and delete do nothing.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ImageUrlAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import response.BaseCommunityResponse
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.KeyboardUtils
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlin.jvm.JvmStatic
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.get

class PostEditFragment : MainActivityFragment(), View.OnClickListener {

    /**
     * Positive-button handler of the delete dialog; deletion starts with no further check.
     */
    fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        deletePost()
    }

    fun onCancelClicked(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * Asks for confirmation before deletePost runs; the negative button only closes the dialog.
     */
    fun showDeleteDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(getString(R.string.delete))
        builder.setMessage(getString(R.string.sure_delete))

        builder.setPositiveButton(R.string.yes) { dialog, which -> onDeleteConfirmed(dialog, which)}

        //performing cancel action
        builder.setNegativeButton(R.string.no) { dialog, which -> onCancelClicked(dialog, which)}

        builder.show()
    }

    /**
     * Does nothing when communityItem is null. The server's message is toasted whether or not ok
     * is true, and only an ok reply notifies the list and closes this screen.
     */
    fun deletePost() {
        communityItem?.let {
            communityRepository.deleteCommunityContent(it.contentId, object : ResponseCallback<BaseCommunityResponse> {
                override fun onSuccess(result: BaseCommunityResponse?) {
                    result?.let {
                        Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show()
                        if (result.ok) {
                            // Makes the community list reload from its first page.
                            EventBus.getDefault().post("communityChange")
                            activity?.onBackPressed()
                        }
                    }
                }

                override fun onError(ex: Throwable?) {
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                }

            })
        }
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var videoPlayer: CellVideoView
    /**
     * Nullable because it is only created when the post has no video.
     */
    private var fileAdapter: ImageUrlAdapter? = null
    private lateinit var editTitle: EditText
    private lateinit var editContent: EditText
    private lateinit var buttonSave: AppCompatButton
    private val communityRepository: ApiClient = get()


    companion object {
        @JvmStatic
        fun newInstance(): PostEditFragment {
            return PostEditFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_post_edit, container, false)
    }



    /**
     * Must be assigned by the caller before onViewCreated, because populateView reads it there;
     * save and delete read it too.
     */
    var communityItem: CommunityItem? = null

    /**
     * Hides the keyboard before opening the player full screen in the activity window; nothing
     * happens when the fragment has no activity.
     */
    fun startFullscreen(player: StandardGSYVideoPlayer) {
        activity?.let { mainActivity ->
            KeyboardUtils.hideKeyboard(mainActivity)
            player.startWindowFullscreen(mainActivity, true, true)
        }
    }


    override fun onPause() {
        super.onPause()
        // Releases every GSY player when the fragment pauses, so playback does not go on off
        // screen.
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Chooses the media view by file-name suffix only: any path ending in mp4 or mov, ignoring
     * case, makes the post a video. With several paths, the last video path is played and the last
     * other path becomes its cover, so ["a.jpg", "b.MP4"] plays b.MP4 with a.jpg as the cover.
     * Without a video, all paths go to the image grid. When filePaths is null, only the text
     * fields are filled.
     */
    fun populateView() {
        communityItem?.let {
            editTitle.setText(it.title)
            editContent.setText(it.contentText)
            it.filePaths?.let { filePaths ->
                var isVideo = false
                var videoUrl = ""
                var pictureUrl = ""
                for (each in filePaths) {
                    if (each.endsWith("mp4", true) || each.endsWith("mov", true)) {
                        isVideo = true
                        videoUrl = each
                    } else {
                        pictureUrl = each
                    }
                }
                if (isVideo) {
                    videoPlayer.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    // player
                    val gsyVideoOption = GSYVideoOptionBuilder()
                        .setIsTouchWiget(false)
                        .setUrl(videoUrl)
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
                                // In full screen, the title shown is the first extra argument
                                // passed to the callback, turned into text.
                                videoPlayer.currentPlayer.titleTextView.text = objects[0].toString()
                            }
                        })
                    // Applies the options to the player: touch gestures off, no caching while
                    // playing, auto rotation with landscape locked in full screen, and the fixed
                    // title "Post".
                    gsyVideoOption.build(videoPlayer)

                    // The inline player hides its title and back button, so only full screen shows
                    // a title.
                    videoPlayer.currentPlayer.titleTextView.visibility = View.GONE
                    videoPlayer.backButton.visibility = View.GONE

                    // The fullscreen button goes through startFullscreen, so the keyboard is
                    // hidden first.
                    videoPlayer.fullscreenButton.setOnClickListener { onFullscreenClick(it) }

                    // The cover is the last non-video path, with R.mipmap.placeholder passed as
                    // the placeholder image.
                    videoPlayer.loadCoverImage(
                        pictureUrl,
                        R.mipmap.placeholder
                    )
                } else {
                    videoPlayer.visibility = View.GONE
                    recyclerView.visibility = View.VISIBLE
                    // Every path is handed to the grid adapter; in this branch none of them is a
                    // video.
                    fileAdapter = ImageUrlAdapter(filePaths)
                    recyclerView.setAdapter(fileAdapter)
                }
            }
        }
    }

    private fun onFullscreenClick(v: View) {
        startFullscreen(videoPlayer)
    }

    /**
     * Only the save button is wired to this listener; delete has its own lambda.
     */
    override fun onClick(view: View?) {
        if (view == buttonSave) {
            communityItem?.let {
                val title = editTitle.text.toString()
                // The title is checked before the content, so with both empty only one toast
                // appears and nothing is sent.
                if (TextUtils.isEmpty(title)) {
                    Toast.makeText(
                        buttonSave.getContext(),
                        R.string.empty_field,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                val content = editContent.text.toString()
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(
                        buttonSave.getContext(),
                        R.string.empty_field,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }

                // The progress dialog stays up until one of the two callbacks dismisses it.
                val dialog = ProgressDialog.show(activity, "", getString(R.string.uploading))
                activity?.let {
                    KeyboardUtils.hideKeyboard(it)
                }
                dialog.show()
                // The post's existing filePaths are sent back unchanged, so only the title and
                // text change here.
                communityRepository.updateCommunityContent(it.contentId, title, content, it.filePaths, null, null, object : ResponseCallback<BaseCommunityResponse> {
                    override fun onError(e: Throwable?) {
                        dialog.dismiss()
                        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                    }

                    override fun onSuccess(response: BaseCommunityResponse?) {
                        dialog.dismiss()
                        response?.let {
                            Toast.makeText(activity, response.message, Toast.LENGTH_SHORT).show()
                            if (response.ok) {
                                EventBus.getDefault().post("communityChange")
                                activity?.onBackPressed()
                            }
                        }
                    }
                })
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        videoPlayer = view.findViewById(R.id.videoView)

        recyclerView = view.findViewById(R.id.recyclerView)
        // Three-column grid, used when the post has images only.
        recyclerView.setLayoutManager(GridLayoutManager(activity, 3))

        editContent = view.findViewById(R.id.edit_content)
        editTitle = view.findViewById(R.id.edit_title)

        buttonSave = view.findViewById(R.id.button_save)
        buttonSave.setOnClickListener(this)
        view.findViewById<View>(R.id.button_delete).setOnClickListener { showDeleteDialog() }

        // Runs after all views are bound, because populateView writes to them.
        populateView()
    }
}
