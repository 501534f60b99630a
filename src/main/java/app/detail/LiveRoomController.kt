/*
 * Drives a live-stream detail screen. bindViews wires the layout, the action buttons and a
 * JavaScript-enabled WebView; after that the caller sets contentItem and calls refreshDetail.
 * refreshDetail shows the item's cached title, time, favorite and like state, fetches the full
 * detail whose HTML body showDetail renders into the WebView, and builds the GSY video player
 * through setupVideo, which reports a view and then refreshes the watcher count. Button clicks
 * send favorite, like, share and comment actions, and replies with status 1 update favorited,
 * favoriteId and liked together with their icons. release tears down the WebView and all players
 * and reports playback.
 */
package app.detail

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.api.ApiClient
import app.api.ResponseCallback
import app.comment.CommentDialog
import app.db.dao.LikeNewsRepository
import app.news.ContentDetail
import app.news.LikeNewsRecord
import app.news.UserSettings
import response.BaseResponse
import response.FavoriteResponse
import response.GetDetailResponse
import response.GetViewerCountResponse
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommentFragment
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

/**
 * Acts as its own View.OnClickListener, so one onClick serves every action button by identity;
 * tempManager is consulted only for a login session before favoriting.
 */
class LiveRoomController(
    private val activity: MainActivity,
    private val networkManager: ApiClient,
    private val tempManager: UserSettings
) : View.OnClickListener {

    /**
     * Must run before any other method here, because they read the lateinit views assigned below;
     * webClient and postCommentListener are property initializers that already ran at
     * construction, so they are ready when used here.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun bindViews(view: View) {
        wholeView = view.findViewById(R.id.whole_view)
        textTitle = view.findViewById(R.id.textTitle)
        textTime = view.findViewById(R.id.textTime)

        buttonShare = view.findViewById(R.id.buttonShare)
        buttonShare.setOnClickListener(this)
        buttonFavorite = view.findViewById(R.id.button_favorite)
         buttonFavorite.setOnClickListener(this)
        buttonComments = view.findViewById(R.id.button_comment)
        buttonComments.setOnClickListener(this)
        buttonPostComment = view.findViewById(R.id.button_post_comment)
        buttonPostComment.setOnClickListener(this)
         buttonLike = view.findViewById(R.id.button_like)
          buttonLike.setOnClickListener(this)

        webViewContainer = view.findViewById(R.id.webViewContainer)
        videoContainer = view.findViewById(R.id.videoContainer)
        viewBottomFunction = view.findViewById(R.id.view_bottom_function)
        videoView = view.findViewById(R.id.videoView)
        textNumber = view.findViewById(R.id.textViewNum)

        // Created in code and owned by this controller: release destroys it and clears the field,
        // and a later bindViews builds a fresh one.
        webView = WebView(activity).apply {
            settings.javaScriptEnabled = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.allowFileAccess = false
            settings.cacheMode = WebSettings.LOAD_DEFAULT
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            settings.domStorageEnabled = true
            webViewClient = webClient
            webChromeClient = object : WebChromeClient() {

                // Called when page content asks for fullscreen: the supplied view is shown in
                // videoContainer, the activity is locked to landscape and the bottom action bar is
                // hidden, and onHideCustomView undoes each step.
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                    videoContainer?.visibility = View.VISIBLE
                    videoContainer?.addView(view)
                    customView = view
                    setFullscreen(customView)
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    viewBottomFunction?.visibility = View.GONE
                }

                override fun onHideCustomView() {
                    videoContainer?.removeAllViews()
                    videoContainer?.visibility = View.GONE
                    customView = null
                    activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    viewBottomFunction?.visibility = View.VISIBLE
                    // Needed only from API 30 on, where setFullscreen turned decor fitting off;
                    // below that the fullscreen flags were set on the custom view, which has just
                    // been removed.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        activity.window.setDecorFitsSystemWindows(true)
                    }
                }
            }
        }
        // WRAP_CONTENT height lets the WebView grow with the loaded article instead of filling the
        // container.
        webViewContainer.addView(webView,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))

        // One dialog per bindViews; its submissions go to postCommentListener.
        postCommentDialog = CommentDialog(activity)
        postCommentDialog.setListener(postCommentListener)
    }
    /**
     * Before API 30 the immersive flags go on the given view, so a null view changes nothing
     * there; from API 30 on the window stops fitting system windows and the view is not used.
     */
    fun setFullscreen(view: View?) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
            if (view != null) {
                view.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        )
            }
        } else {
            activity.window.setDecorFitsSystemWindows(false)
        }
    }
    private lateinit var wholeView: ConstraintLayout
    private lateinit var textTitle: TextView
    private lateinit var textTime: TextView
    private lateinit var textNumber: TextView
    private lateinit var webViewContainer: FrameLayout
    private lateinit var videoContainer: FrameLayout
    private lateinit var buttonShare: ImageView
    private lateinit var buttonFavorite: ImageView
    private lateinit var buttonLike: ImageView
    private lateinit var buttonComments: ImageView
    private lateinit var buttonPostComment: TextView
    private lateinit var postCommentDialog: CommentDialog

    private lateinit var viewBottomFunction: ConstraintLayout
    private lateinit var videoView: CellVideoView
    private var webView: WebView? = null
    private var customView: View? = null

    /**
     * While this is null, refreshDetail, setupVideo, the view reports and most clicks skip their
     * work.
     */
    var contentItem: ContentItem? = null
    /**
     * favorited and favoriteId move together: favoriteId 0 means not favorited, and removing a
     * favorite sends favoriteId rather than the item id.
     */
    var favorited: Boolean = false
    /**
     * Read from likeStore on this device, not from the server detail, and flipped only after a
     * like request returns status 1.
     */
    private var liked: Boolean = false
    var favoriteId: Int = 0
    /**
     * Local record of liked news ids; refreshDetail reads it and the like button adds or removes
     * entries to match liked.
     */
    val likeStore = LikeNewsRepository()
    /**
     * Shows the fetched count through the d_watching format string; errors are ignored, so the
     * previous text stays.
     */
    private fun refreshWatchers() {
        contentItem?.apply {
            networkManager.getLikeNewsNumber(id, 1, object :
                ResponseCallback<GetViewerCountResponse> {
                override fun onError(e: Throwable?) {
                }

                override fun onSuccess(data: GetViewerCountResponse?) {

                    data?.data?.apply {
                        textNumber.text = activity.getString(R.string.d_watching, count)
                    }
                }
            })
        }
    }

    /**
     * Sends 0 as the third argument and refreshes the watcher count on success and on failure
     * alike, so the count is read only after the report has been attempted.
     */
    private fun reportView() {
        contentItem?.also {
        networkManager.likeNews(it.id, 1, 0, object :
            ResponseCallback<BaseResponse> {
            override fun onError(e: Throwable?) {
                refreshWatchers()
            }

            override fun onSuccess(data: BaseResponse?) {
                refreshWatchers()
            }

        }) }
    }

    /**
     * Fire-and-forget report with 1 as the third argument, called from release; NoOpCallback
     * discards the reply.
     */
    private fun reportPlayback() {
        contentItem?.also {
        networkManager.likeNews(it.id, 1, 1, NoOpCallback())
        }
    }

    val postCommentListener = object : CommentDialog.OnSubmitListener {

        override fun onSubmit(comment: String) {
            val item = contentItem
            // An empty comment only shows a toast, and with no item nothing is sent; the statistic
            // is logged when the request goes out, not when it succeeds.
            if (TextUtils.isEmpty(comment)) {
                Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show()
                return
            } else if (item != null) {
                networkManager.postComment(
                    item.id,
                    item.title,
                    comment,
                    1,
                    PostCommentCallback(activity)
                )
                StatisticsUtil.logComment(activity, item)
            }
        }
    }



    /**
     * Fills the screen at once from the list item, then lets getDetail's reply overwrite the title
     * and favorite state through showDetail; request errors appear as a snackbar on wholeView.
     */
    fun refreshDetail() {
        contentItem?.also {
            textTitle.text = it.showTitle()
            textTime.text = activity.getString(R.string.start_streaming_on, it.startTime)
            // For example, favoriteId 17 gives favorited true and 0 gives false.
            favorited = (it.favoriteId != 0)
            favoriteId = it.favoriteId
            liked = likeStore.existsByNewsId(it.id)
            buttonFavorite.setImageResource(if (favorited) R.mipmap.heart_red else R.mipmap.heart_black)
            buttonLike.setImageResource(if (liked) R.mipmap.good_fill else R.mipmap.good)
            networkManager.getDetail(it.id, object : ResponseCallback<GetDetailResponse> {
                override fun onError(e: Throwable?) {
                    e?.message?.also {
                        Snackbar.make(wholeView, it, Snackbar.LENGTH_SHORT).show()
                    }
                }

                override fun onSuccess(data: GetDetailResponse?) {
                    data?.also {
                        showDetail(it.data)
                    }
                }

            })
            // Unsubscribes this device from the Firebase topic made of live_ plus the id, e.g.
            // live_5 for id 5.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("live_" + it.id)}
        // Runs even with no contentItem; setupVideo then skips the player and reportView does
        // nothing.
        setupVideo()
    }

    /**
     * Configures the player for the item's url and title with touch gestures and caching off,
     * hides the inline title and back button, and routes the fullscreen button to startFullscreen;
     * every call ends in reportView, so every call reports another view.
     */
    fun setupVideo() {
        contentItem?.run {
            GSYVideoOptionBuilder().setIsTouchWiget(false)
                .setUrl(url)
                .setVideoTitle(title)
                .setCacheWithPlay(false)
                .setRotateViewAuto(true)
                .setLockLand(true)
                .setPlayTag("VideoViewHolder")
                .setShowFullAnimation(false)
                .setNeedLockFull(true)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects);
                        videoView.updatePlayerState()
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects);
                        // Shows the callback's first extra argument as the title once fullscreen,
                        // since the inline title is hidden.
                        videoView.currentPlayer.getTitleTextView().setText(objects[0].toString())
                    }

                    override fun onStartPrepared(url: String?, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects);
                        activity.handlePlayerEvent()
                    }
                }).build(videoView)
            videoView.currentPlayer.getTitleTextView().visibility = View.GONE
            videoView.backButton.visibility = View.GONE
            videoView.fullscreenButton.setOnClickListener { startFullscreen(videoView) }
            videoView.loadCover(pic,R.mipmap.placeholder)
        }
        reportView()
    }

    /**
     * Dispatches by comparing v with the stored views, so bindViews must already have run.
     */
    override fun onClick(v: View?) {
        val item = contentItem
        if (v == buttonFavorite) {
            if (item != null) {
                // Logged before the login check, so the click counts even when the user is only
                // told to log in.
                StatisticsUtil.logFavorite(activity, item)
                if (!tempManager.hasSession()) {
                    Toast.makeText(v?.context, R.string.tip_need_login, Toast.LENGTH_SHORT).show()
                    return
                }
                // Removal sends 0 with favoriteId and adding sends 1 with the item id: favoriteId
                // 42 sends (0, 42), an unfavorited item 7 sends (1, 7). Only a reply with status 1
                // changes state; other statuses and errors leave it as it was.
                if (favorited) {
                    networkManager.collectionAction(
                        0,
                        favoriteId,
                        object : ResponseCallback<FavoriteResponse> {
                        override fun onError(e: Throwable?) {
                            Toast.makeText(buttonFavorite.context, R.string.net_error, Toast.LENGTH_SHORT)
                                .show()
                        }

                        override fun onSuccess(data: FavoriteResponse?) {
                            data?.also {
                                if (it.status == 1) {
                                    favorited = false
                                    favoriteId = 0
                                    buttonFavorite.setImageResource(R.mipmap.heart_black)
                                }
                            }
                        }
                    })
                } else {
                    networkManager.collectionAction(
                        1,
                        item.id,
                        object : ResponseCallback<FavoriteResponse> {
                        override fun onError(e: Throwable?) {
                            Toast.makeText(buttonFavorite.context, R.string.net_error, Toast.LENGTH_SHORT)
                                .show()
                        }

                        override fun onSuccess(result: FavoriteResponse?) {
                            result?.also {
                                if (it.status == 1) {
                                    favorited = true
                                    // The new favoriteId from the reply is kept because a later
                                    // removal needs it.
                                    favoriteId = it.data.favoriteId
                                    buttonFavorite.setImageResource(R.mipmap.heart_red)
                                }
                            }
                        }
                    })
                }
            }
        } else if (v == buttonShare) {
            if (item != null) {
                // Shares plain text made of the app name, the title and a share link ending in the
                // item id, through ACTION_SEND.
                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(
                        Intent.EXTRA_TEXT,
                        activity.getString(R.string.app_name) + " - " + item.title + "\n"
                                + "https://api.example" + "/share/shareInfo?id=" + item.id
                    )
                }
                activity.startActivity(intent)
                StatisticsUtil.logShare(activity, item)
            }
        } else if (v == buttonPostComment) {
            postCommentDialog.show()
        } else if (v == buttonComments) {
            // contentItem may be null here and is passed to the fragment as is.
            activity.showFragment(CommentFragment.newInstance(contentItem), "comment")
        } else if (v == buttonLike) {
            contentItem?.also { data ->
                StatisticsUtil.logLike(buttonFavorite.context, data)
                // The third argument is 1 while liked and 0 otherwise; a reply with status 1 flips
                // liked, swaps the icon and adds or removes the likeStore record to match, while
                // errors change nothing.
                networkManager.likeNews(
                    data.id, 0, if (liked) { 1 } else 0,
                     object : ResponseCallback<BaseResponse> {
                    override fun onError(e: Throwable?) {
                    }

                    override fun onSuccess(response: BaseResponse?) {
                        response?.also {
                            if (it.status == 1) {
                                liked = !liked
                                buttonLike.setImageResource(if (liked) R.mipmap.good_fill else R.mipmap.good)
                                val item= LikeNewsRecord().apply {
                                    newsId = data.id
                                }
                                if (liked) {
                                    likeStore.add(item)
                                } else {
                                    likeStore.removeByNewsId(data.id)
                                }
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Destroys and detaches the WebView and clears the field, so a later showDetail skips loading;
     * then releases every player GSYVideoManager holds, not only this one, and reports playback.
     */
    fun release() {
        webView?.destroy()
        webViewContainer.removeAllViews()
        webView = null

        GSYVideoManager.releaseAllVideos()
        reportPlayback()
    }

    val webClient = object : WebViewClient() {

        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // The load is cancelled for every SSL error; the dialog below only explains why.
            handler?.cancel()
            var message = "SSL errors, "
            // A null error or an unlisted code keeps the generic prefix, giving "SSL errors, so
            // the page was not loaded."
            when (error?.primaryError) {
                SslError.SSL_UNTRUSTED -> message =
                    "The certificate authority is not trusted, "

                SslError.SSL_EXPIRED -> message =
                    "The certificate has expired, "
                SslError.SSL_IDMISMATCH -> message =
                    "The certificate authority is not trusted,"
                SslError.SSL_NOTYETVALID -> message =
                    "The certificate is not yet valid,"
                SslError.SSL_INVALID -> {
                    message = "A generic error occurred, "
                }

            }
            message += "so the page was not loaded."
            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("WARNING")
            alertDialog.setMessage(message)
            alertDialog.setPositiveButton("OK", null)
            alertDialog.create().show()
        }

        // Only http(s) links are loaded in the WebView; other schemes are swallowed.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning false lets the WebView handle null or empty URLs and http(s) links itself.
            if (url.isNullOrEmpty()) {
                return false
            }
            if (url.startsWith("http:") || url.startsWith("https:")) {
                return false
            }

            return true
        }
    }

    /**
     * Wraps the server HTML in a page that fixes the viewport scale, fits images and videos to the
     * width and sets body font and colours, then loads it with about:blank as base and history
     * URL. Title and favorite state from the detail override what refreshDetail set; a null detail
     * changes nothing.
     */
    fun showDetail(res: ContentDetail?) {
        if (res != null) {
            val html = "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, " +
                    "maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta><head><style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}" +
                    "video{width:100%; height: auto;}" +
                    "body{font-size:105%;line-height:130%;background-color:#FFFFFF;color:#333333;font-family:" +
                    "\"Arial\"" +
                    "}</style></head><body>" + res.content + "</body></html>"
            textTitle.text = res.title
            // Here favorited follows the favorite flag being 1, not favoriteId being nonzero as in
            // refreshDetail.
            favorited = (res.favorite == 1)
            favoriteId = res.favoriteId
            buttonFavorite.setImageResource(if (favorited) R.mipmap.heart_red else R.mipmap.heart_black)
            webView?.loadDataWithBaseURL(
                "about:blank",
                html,
                "text/html; charset=UTF-8",
                null,
                "about:blank"
            )
        }
    }
    /**
     * Wired to the player's own fullscreen button in setupVideo.
     */
    fun startFullscreen(player: StandardGSYVideoPlayer) {
        player.startWindowFullscreen(activity, true, true)
    }
}
