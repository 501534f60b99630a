/*
 * Shows one community post (title, text, author, avatar, media, like state and comments), filled
 * from a CommunityItem assigned before display, from a server fetch keyed on communityId, or from
 * both. onViewCreated binds the views, routes button clicks through the fragment's own onClick,
 * then calls loadDetail and loadComments. Both read communityItem and communityId at that moment,
 * so callers must set them before the view is created. showMedia chooses between the single video
 * player and an image pager. isLiked is set by checkLike and flipped by onLikeClicked, and comment
 * posting goes through a CommentDialog whose listener holds a reference back to the fragment.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import app.adapter.CommentAdapter
import app.adapter.ViewPagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.api.ApiClient
import app.api.ResponseCallback
import com.TortaRen.ChinaAlbanianNews.AppController
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.CommunityItem
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.ui.activity.PhotoViewActivity
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.bumptech.glide.Glide
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import app.comment.CommentDialog
import app.news.UserSettings
import org.koin.android.ext.android.get
import response.BaseResponse
import response.CommunityLikeResponse
import response.GetCommentResponse
import response.GetCommunityDetailResponse
import response.IntDataResponse
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

/**
 * Serves as the click listener for its own buttons; onClick tells them apart by object identity.
 */
class CommunityDetailFragment : MainActivityFragment(), View.OnClickListener {

    companion object {
        /**
         * Takes no arguments and writes no Bundle, so communityItem or communityId must be
         * assigned on the returned instance.
         */
        fun newInstance() = CommunityDetailFragment()
    }

    /**
     * When set, loadDetail fills the views from it directly. It is also the only source used for
     * sharing, liking, loading comments and posting comments.
     */
    var communityItem: CommunityItem? = null
    /**
     * Zero means no fetch. Any other value makes loadDetail request the post, and that reply
     * rewrites the same views already filled from communityItem.
     */
    var communityId: Int = 0

    lateinit var viewPager: ViewPager
    lateinit var textTitle: TextView
    lateinit var textContent: TextView
    lateinit var textNickname: TextView
    lateinit var imageAvatar: ImageView
    lateinit var textPosition: TextView
    lateinit var textAllCount: TextView
    lateinit var textCommentTitle: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var buttonShare: ImageView
    lateinit var buttonLike: ImageView
    lateinit var buttonPostComment: TextView

    lateinit var adapter: CommentAdapter

    lateinit var postCommentDialog: CommentDialog
    lateinit var videoPlayer: CellVideoView
    /**
     * Created only on the video branch of showMedia and null otherwise, so later uses go through
     * safe calls.
     */
    var orientationUtils: OrientationUtils? = null

    /**
     * Tracks the like state reported by checkLike and decides which icon onLikeClicked switches to
     * next.
     */
    var isLiked: Boolean = false

    /**
     * Resolved from Koin when the fragment object is constructed, before any view exists.
     */
    private val userSettings: UserSettings = get()

    val apiClient: ApiClient = get()

    /**
     * Created once per fragment and attached to each new dialog built in onViewCreated.
     */
    private val postCommentListener: CommentDialog.OnSubmitListener = PostCommentListener(this)

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_community_detail, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Releases every GSY player when the fragment pauses, so playback does not carry on in the
        // background.
        GSYVideoManager.releaseAllVideos()
    }

    override fun onClick(v: View?) {
        if (v === buttonPostComment) {
            postCommentDialog.show()
        } else if (v === buttonLike) {
            onLikeClicked()
        } else if (v === buttonShare) {
            // Returns without doing anything when the post was loaded only through communityId,
            // because the fetched detail is never stored in communityItem.
            val item = communityItem ?: return

            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"

            // The text is the title, a newline and a share address ending in the Base64 of
            // contentId's decimal digits. For example, contentId 42 encodes the two bytes of "42".
            // Base64.DEFAULT also appends a line break to the encoded part.
            val content = item.title + "\nhttps://media.example/community/share/" +
                    Base64.encodeToString(item.contentId.toString().toByteArray(), Base64.DEFAULT)

            intent.putExtra(Intent.EXTRA_TEXT, "Ejani - $content")

            // The analytics log and the share intent both need an attached activity; when it is
            // null, neither happens.
            activity?.let {
                StatisticsUtil.logShareCommunity(it, item)
                it.startActivity(intent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        videoPlayer = view.findViewById(R.id.videoView)
        viewPager = view.findViewById(R.id.viewPager)

        textTitle = view.findViewById(R.id.text_title)
        imageAvatar = view.findViewById(R.id.image_avatar)
        textNickname = view.findViewById(R.id.text_nickname)

        textContent = view.findViewById(R.id.text_content)

        textPosition = view.findViewById(R.id.text_position)
        textAllCount = view.findViewById(R.id.text_all_count)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Turns off nested scroll dispatch from the comment list to its scrolling parents.
        recyclerView.isNestedScrollingEnabled = false
        // Created empty; loadComments fills it later through setComments.
        adapter = CommentAdapter(activity, apiClient, false)
        recyclerView.adapter = adapter

        textCommentTitle = view.findViewById(R.id.text_comment_title)

        buttonShare = view.findViewById(R.id.button_share)
        buttonShare.setOnClickListener(this)

        buttonLike = view.findViewById(R.id.button_like)
        buttonLike.setOnClickListener(this)

        buttonPostComment = view.findViewById(R.id.button_post_comment)
        buttonPostComment.setOnClickListener(this)

        val context: Context = buttonPostComment.context
        // A new dialog is built on every view creation, bound to the current view's context.
        postCommentDialog = CommentDialog(context)
        postCommentDialog.setListener(postCommentListener)

        recyclerView.isNestedScrollingEnabled = false

        // Runs after every lateinit view is bound, because both loaders and their callbacks write
        // to those views.
        loadDetail()
        loadComments()
    }

    /**
     * A nested class rather than an inner one, so it reaches the fragment only through the
     * reference it is given.
     */
    private class PostCommentListener(private val fragment: CommunityDetailFragment) : CommentDialog.OnSubmitListener {

        override fun onSubmit(content: String) {
            // Only a zero-length string counts as empty, so text made only of spaces is still
            // sent.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(fragment.activity,
                        R.string.empty_field,
                        Toast.LENGTH_SHORT)
                        .show()
            } else {
                // Without communityItem, a non-empty submit does nothing and shows no message.
                fragment.communityItem?.let { communityItem ->
                    fragment.apiClient.postComment(communityItem.contentId,
                            communityItem.title, content, 2,
                            CommentPostCallback(
                                    fragment))

                    // Logged as soon as the request is sent, whatever the server later answers.
                    StatisticsUtil.logCommunityComment(fragment.activity, communityItem)
                }
            }
        }

        private class CommentPostCallback(
                private val fragment: CommunityDetailFragment
        ) : ResponseCallback<BaseResponse> {
            override fun onSuccess(response: BaseResponse?) {
                // The reply may arrive after the fragment is detached; a null context skips the
                // toast.
                val context = fragment.context ?: return
                Toast.makeText(context,
                        response?.message,
                        Toast.LENGTH_SHORT).show()
            }

            override fun onError(e: Throwable?) {
                val context = fragment.context ?: return
                Toast.makeText(context,
                        R.string.net_error,
                        Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun checkLike(contentId: Int) {
        // Without a session, nothing is requested, isLiked stays false and the icon keeps its
        // layout default.
        if (userSettings.hasSession()) {
            // The button stays disabled while the check runs, and is enabled again on both success
            // and error, including a null response.
            buttonLike.isEnabled = false
            apiClient.checkCommunityLike(contentId, object : ResponseCallback<IntDataResponse> {
                override fun onSuccess(response: IntDataResponse?) {
                    response?.let {
                        // A data value of 1 shows the red icon and sets isLiked; any other value
                        // shows the black one.
                        buttonLike.setImageResource(if (it.data == 1) {
                            R.mipmap.liked_red
                        } else {
                            R.mipmap.like_black
                        })
                        isLiked = it.data == 1
                    }

                    buttonLike.isEnabled = true
                }

                override fun onError(e: Throwable?) {
                    buttonLike.isEnabled = true
                }
            })
        }
    }

    private fun loadComments() {
        // Comments are requested only when communityItem is set; a post opened only through
        // communityId requests none.
        communityItem?.let {
            apiClient.getComment(it.contentId, 2, object : ResponseCallback<GetCommentResponse> {
                override fun onSuccess(response: GetCommentResponse?) {
                    response?.let {
                        it.data?.let { comments ->
                            if (comments.isNotEmpty()) {
                                textCommentTitle.visibility = View.VISIBLE
                                recyclerView.visibility = View.VISIBLE
                                adapter.setComments(comments)
                            }
                        }
                    }
                }

                override fun onError(e: Throwable?) {

                }
            })
        }
    }

    private fun loadDetail() {
        communityItem?.let { communityItem ->
            StatisticsUtil.logViewCommunity(context, communityItem)
            textTitle.text = communityItem.title
            textContent.text = communityItem.contentText
            textNickname.text = communityItem.userName

            // When communityId is also non-zero, the like check runs a second time for the fetched
            // detail.
            checkLike(communityItem.contentId)

            val cornerRadius = imageAvatar.context.resources
                    .getDimensionPixelSize(R.dimen.communityAvatarCornerRadius)

            // A null or empty avatar leaves the image view as it is.
            if (!communityItem.userAvatar.isNullOrEmpty()) {
                // Glide is bound to the application instance, so the load is not tied to this
                // fragment's lifecycle.
                Glide.with(AppController.instance)
                        .load(communityItem.userAvatar)
                        .transform(CenterCrop(), RoundedCorners(cornerRadius))
                        .into(imageAvatar)
            }

            // Media is shown only when filePaths is non-null.
            communityItem.filePaths?.let {
                showMedia(communityItem.title, it)
            }
        }

        // The fetched detail is applied after the local item, so its title, text, avatar and media
        // win wherever both are set.
        if (communityId != 0) {
            apiClient.getACommunity(communityId, object : ResponseCallback<GetCommunityDetailResponse> {
                override fun onSuccess(response: GetCommunityDetailResponse?) {
                    response?.let { data ->
                        data.data?.let { detail ->
                            detail.files?.let { files ->
                                textTitle.text = detail.title
                                textContent.text = detail.content
                                textNickname.text = detail.userName

                                checkLike(detail.contentId)

                                val cornerRadius = imageAvatar.context.resources
                                        .getDimensionPixelSize(R.dimen.communityAvatarCornerRadius)

                                if (!detail.userAvatar.isNullOrEmpty()) {
                                    Glide.with(AppController.instance)
                                            .load(detail.userAvatar)
                                            .transform(
                                                    CenterCrop(),
                                                    RoundedCorners(cornerRadius)
                                            )
                                            .into(imageAvatar)
                                }

                                showMedia(detail.title, files)
                            }
                        }
                    }
                }

                override fun onError(e: Throwable?) {
                    // This reads the fragment's context, which is null once detached; the toast is
                    // then skipped.
                    val context = context ?: return
                    Toast.makeText(
                            context,
                            R.string.net_error,
                            Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
    }

    private fun onLikeClicked() {
        // Without a session, only the login tip is shown and no request is made.
        if (userSettings.hasSession()) {
            // Liking also requires communityItem; a post loaded only through communityId gets no
            // request.
            communityItem?.let {
                apiClient.communityLike(it.contentId, object : ResponseCallback<CommunityLikeResponse> {
                    override fun onSuccess(response: CommunityLikeResponse?) {
                        response?.let {
                            // On ok, the local state flips and the icon follows isLiked; the reply
                            // carries no new state to read. Otherwise the server's message is
                            // shown.
                            if (it.ok) {
                                if (isLiked) {
                                    isLiked = false
                                    buttonLike.setImageResource(R.mipmap.like_black)
                                } else {
                                    isLiked = true
                                    buttonLike.setImageResource(R.mipmap.liked_red)
                                }
                            } else {
                                // This return leaves only onSuccess, when the fragment is
                                // detached.
                                val context = context ?: return
                                Toast.makeText(
                                        context,
                                        it.message,
                                        Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {
                        val context = context ?: return
                        Toast.makeText(
                                context,
                                R.string.net_error,
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                })
            }
        } else {
            Toast.makeText(
                    activity,
                    R.string.tip_need_login,
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun showMedia(title: String, files: ArrayList<String>) {
        // An empty list changes nothing, so the player and pager keep their layout visibility.
        if (files.isNotEmpty()) {
            var videoUrl: String = ""
            var picture: String = ""
            var hasVideo = false

            // Each path is classed by substring: one containing mp4, MP4, mov or MOV is a video,
            // and anything else is a picture.
            for (item in files) {
                if (item.contains("mp4") || item.contains("MP4")
                        || item.contains("mov") || item.contains("MOV")) {
                    // Later matches overwrite earlier ones. For example, [a.mp4, b.jpg, c.mov]
                    // plays c.mov with b.jpg as the cover.
                    videoUrl = item
                    hasVideo = true
                } else {
                    picture = item
                }
            }

            // Video wins whenever at least one path matched; the pager and its counters are then
            // hidden.
            if (hasVideo) {
                videoPlayer.visibility = View.VISIBLE
                viewPager.visibility = View.GONE
                textAllCount.visibility = View.GONE
                textPosition.visibility = View.GONE
                // Automatic and system-driven rotation are both off, so the screen rotates only
                // through resolveByClick in onFullscreenClick.
                orientationUtils = OrientationUtils(activity, videoPlayer)
                //init the orientation view
                orientationUtils!!.setEnable(false)
                orientationUtils?.setRotateWithSystem(false)

                //init the video loader
                val gsyVideoOption: GSYVideoOptionBuilder = GSYVideoOptionBuilder()
                // build applies these options to videoPlayer, including the URL and title chosen
                // above.
                gsyVideoOption.setIsTouchWiget(false)
                        .setUrl(videoUrl)
                        .setVideoTitle(title)
                        .setCacheWithPlay(false)
                        .setRotateViewAuto(true)
                        .setLockLand(false)
                        .setPlayTag("VideoViewHolder")
                        .setShowFullAnimation(false)
                        .setNeedLockFull(true)
                        .setVideoAllCallBack(object : GSYSampleCallBack() {
                            override fun onPrepared(url: String?, vararg objects: Any?) {
                                super.onPrepared(url, *objects)
                                // Writes the first extra argument of the prepared callback into
                                // the player's title view.
                                videoPlayer.currentPlayer.titleTextView.text = objects[0].toString()
                            }

                            override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                                super.onQuitFullscreen(url, *objects)
                                // Lets the cell view put its inline layout back after leaving
                                // fullscreen.
                                videoPlayer.restoreAfterFullscreen()
                            }
                        }).build(videoPlayer)

                // The title and back button are hidden inline, and the fullscreen button is
                // rerouted to this fragment's handler.
                videoPlayer.currentPlayer.titleTextView.visibility = View.GONE
                videoPlayer.getBackButton().visibility = View.GONE
                videoPlayer.getFullscreenButton().setOnClickListener { v -> onFullscreenClick(v) }

                // The last non-video path becomes the cover, with R.mipmap.placeholder supplied
                // alongside it.
                videoPlayer.loadCoverImage(picture, R.mipmap.placeholder)

            } else {
                videoPlayer.visibility = View.GONE
                viewPager.visibility = View.VISIBLE

                textAllCount.visibility = View.VISIBLE
                textPosition.visibility = View.VISIBLE

                // With three files this shows "/3". textPosition is written only on page
                // selection, so before the first page change it shows its layout text.
                textAllCount.text = "/${files.size}"

                val views = ArrayList<View>()

                for (i in 0..files.lastIndex) {
                    val view = LayoutInflater
                            .from(viewPager.context)
                            .inflate(R.layout.view_community_detail, viewPager, false)

                    val imageView = view.findViewById<ImageView>(R.id.imageView)

                    Glide.with(AppController.instance)
                            .load(files[i])
                            .into(imageView)

                    // The page index is stored as the tag so onImageClick can tell the viewer
                    // where to start.
                    view.tag = i

                    view.setOnClickListener { v -> onImageClick(files, v) }

                    views.add(view)
                }

                // addOnPageChangeListener appends, so each run of this branch adds one more
                // listener to the same pager.
                viewPager.adapter = ViewPagerAdapter(views)
                viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(
                            position: Int,
                            positionOffset: Float,
                            positionOffsetPixels: Int
                    ) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Pages are zero-based and the counter is one-based: page 0 shows "1".
                        textPosition.text = (position + 1).toString()
                    }

                })
            }
        }
    }

    private fun startFullscreen(videoPlayer: StandardGSYVideoPlayer) {
        activity?.let {
            // Needs an attached activity; when it is null, nothing happens.
            videoPlayer.startWindowFullscreen(it, true, true)
        }
    }

    private fun onFullscreenClick(v: View) {
        //直接横屏
        if (!videoPlayer.isVerticalVideo()) {
            orientationUtils?.resolveByClick()
        }
        startFullscreen(videoPlayer)
    }

    private fun onImageClick(files: ArrayList<String>, view: View) {
        // Sends the whole path list plus the tapped index; an ArrayList can be stored as a
        // Serializable extra.
        val intent = Intent(activity, PhotoViewActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("images", files)
        intent.putExtras(bundle)
        //传递点击当前图片的下标
        intent.putExtra("pos", view.tag as Int)
        this.startActivity(intent)
    }
}
