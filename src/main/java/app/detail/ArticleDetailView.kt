/*
 * Drives one article detail screen: it binds a layout's views, shows a list item's title and date
 * at once, then fetches the full article and renders its HTML body in a WebView it creates itself.
 * The body is scanned for image, video and audio URLs; a video goes into an embedded player, audio
 * goes to the media manager, and their tags are stripped from the HTML. A JavaScript bridge is
 * injected after each page load, so tapping an image opens the photo viewer at that image. Callers
 * must set likeMode before bindViews, call bindViews before any bind or release call, set
 * relatedItems before the detail arrives, and call release when done.
 */
package app.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.LaneGridAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import response.BaseResponse
import response.FavoriteResponse
import response.GetDetailResponse
import app.comment.CommentDialog
import app.db.dao.LikeNewsRepository
import app.news.ContentDetail
import app.news.LikeNewsRecord
import app.news.PlayModel
import app.news.UserSettings
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack

import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.ui.activity.PhotoViewActivity
import com.TortaRen.ChinaAlbanianNews.ui.activity.WebActivity
import com.TortaRen.ChinaAlbanianNews.ui.fragment.CommentFragment
import com.TortaRen.ChinaAlbanianNews.ui.view.CellVideoView
import com.TortaRen.ChinaAlbanianNews.util.ContentNavigator
import com.TortaRen.ChinaAlbanianNews.util.StatisticsUtil
import com.TortaRen.ChinaAlbanianNews.util.TimeFormatter
import com.google.android.material.snackbar.Snackbar
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.OrientationUtils

import java.io.Serializable
import java.util.regex.Pattern

/**
 * Serves as the click listener for every bottom-bar button; onClick tells them apart by comparing
 * the clicked view with each field.
 */
class ArticleDetailView(private val activity: Activity, private val networkManager: ApiClient, private val tempManager: UserSettings, private val mediaManager: MediaManager) : View.OnClickListener {

    /**
     * The list item on screen; while it is null, bindCurrentItem, comment submission and most
     * button actions do nothing.
     */
    var currentItem: ContentItem? = null
    /**
     * Read only in bindViews, so it must be set before that call; true shows the like button in
     * place of the favorite button.
     */
    var likeMode: Boolean = false
    /**
     * Set by bindArticle, even to null; release and startAudioPlayback read it, so neither does
     * anything before the detail arrives.
     */
    private var article: ContentDetail? = null
    /**
     * Seeded from the list item, overwritten by the fetched detail, then flipped by favorite
     * responses; it selects whether a tap adds or removes.
     */
    private var favorited: Boolean = false
    private var liked: Boolean = false
    /**
     * Removing a favorite sends this id, while adding sends the article id, so it must stay in
     * step with favorited.
     */
    private var favoriteId: Int = 0
    /**
     * Counts progress callbacks, not seconds, and is reported once in release.
     */
    private var watchCount: Int = 0

    private lateinit var wholeView: FrameLayout
    private lateinit var textTitle: TextView
    private lateinit var textTime: TextView
    private lateinit var videoView: CellVideoView
    private lateinit var webViewContainer: FrameLayout
    private lateinit var videoContainer: FrameLayout
    private lateinit var buttonShare: AppCompatImageView
    private lateinit var buttonFavorite: AppCompatImageView
    private lateinit var buttonComments: AppCompatImageView
    private lateinit var buttonLike: AppCompatImageView
    private lateinit var buttonPostComment: TextView
    private lateinit var postCommentDialog: CommentDialog
    private lateinit var viewBottomFunction: ConstraintLayout
    private lateinit var divide: View
    private lateinit var textMore: TextView
    private lateinit var recyclerView: RecyclerView

    /**
     * Nullable so that calls made after release, which sets it to null, are skipped.
     */
    private var webView: WebView? = null
    /**
     * Holds the view the page hands over for HTML5 fullscreen video, from onShowCustomView until
     * onHideCustomView.
     */
    private var customView: View? = null
    private var orientationUtils: OrientationUtils? = null
    /**
     * Filled by bindArticle from the article body; the bridge looks up the tapped image's source
     * here.
     */
    private var imageUrls: List<String>? = null

    /**
     * Local record of liked article ids; the initial like state comes from here rather than from
     * the server.
     */
    private val likeStore = LikeNewsRepository()

    private val webViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs only after load because the script attaches handlers to img elements, which
            // must already exist in the DOM.
            injectImageClickScript()
        }

        // Refuses a page with a certificate problem and tells the user why
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
            // Cancelling before the dialog means the load stops whether or not the user ever reads
            // the warning.
            handler?.cancel()
            val message = (when (e?.primaryError) {
                SslError.SSL_EXPIRED -> "The certificate has expired, "
                SslError.SSL_IDMISMATCH -> "The certificate authority is not trusted,"
                SslError.SSL_INVALID -> "A generic error occurred, "
                SslError.SSL_NOTYETVALID -> "The certificate is not yet valid,"
                SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted, "
                else -> "SSL errors, "
            } + "so the page was not loaded.")
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("WARNING")
            builder.setMessage(message)
            builder.setPositiveButton("OK", null)
            builder.create().show()
        }

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // Returning true always keeps this WebView on the article; http and https links open
            // in WebActivity, and any other scheme, such as mailto:, is dropped.
            if (url != null && url.startsWith("http")) {
                val intent = Intent(activity, WebActivity::class.java)
                intent.putExtra("url", url)
                activity.startActivity(intent)
            }
            return true
        }
    }

    /**
     * Inner so it can read imageUrls; methods marked with JavascriptInterface are called from page
     * script on a WebView thread, not the main thread.
     */
    inner class ImageJsBridge(private val context: Context) {
        @JavascriptInterface
        fun openImage(current: String) {
            imageUrls?.let {
                if (it.isNotEmpty()) {
                    val intent = Intent(context, PhotoViewActivity::class.java)
                    val bundle = Bundle()
                    bundle.putSerializable("images", imageUrls as Serializable)
                    // Defaults to 0 when the tapped source matches no entry; for example with [a,
                    // b, c], tapping b gives 1 and an unknown source gives 0.
                    var pos = 0
                    for (i in it.indices) {
                        if (!TextUtils.isEmpty(it[i]) && it[i] == current) {
                            pos = i
                            break
                        }
                    }
                    bundle.putInt("pos", pos)
                    intent.putExtras(bundle)
                    context.startActivity(intent)
                }
            }
        }
    }

    private val commentSubmitListener = object : CommentDialog.OnSubmitListener {
        override fun onSubmit(content: String) {
            // Logged before validation, so empty submissions are counted too.
            currentItem?.let { StatisticsUtil.logComment(activity, it) }
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(activity, R.string.empty_field, Toast.LENGTH_SHORT).show()
            } else {
                val item = currentItem
                if (item != null) {
                    networkManager.postComment(item.id, item.title, content, 1, object : ResponseCallback<BaseResponse> {
                        override fun onSuccess(response: BaseResponse?) {
                            // The toast shows whatever message the server returns.
                            Toast.makeText(activity, response?.message, Toast.LENGTH_SHORT).show()
                        }

                        override fun onError(e: Throwable?) {
                            Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        }
    }

    /**
     * Must run once before any other call, since every lateinit view field is assigned here; it
     * also builds the WebView, its clients and the comment dialog.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun bindViews(view: View) {
        wholeView = view.findViewById(R.id.whole_view)
        textTitle = view.findViewById(R.id.textTitle)
        textTime = view.findViewById(R.id.textTime)
        videoView = view.findViewById(R.id.videoView)
        buttonShare = view.findViewById(R.id.button_share_2)
        buttonFavorite = view.findViewById(R.id.button_favorite)
        buttonFavorite.setOnClickListener(this)
        buttonComments = view.findViewById(R.id.button_comment)
        buttonComments.setOnClickListener(this)
        buttonPostComment = view.findViewById(R.id.button_post_comment)
        buttonPostComment.setOnClickListener(this)
        webViewContainer = view.findViewById(R.id.webViewContainer)
        videoContainer = view.findViewById(R.id.videoContainer)
        viewBottomFunction = view.findViewById(R.id.view_bottom_function)
        buttonLike = view.findViewById(R.id.button_like)
        divide = view.findViewById(R.id.divide_bottom)
        textMore = view.findViewById(R.id.label_more)
        recyclerView = view.findViewById(R.id.recyclerView)

        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)

        buttonLike.setOnClickListener(this)
        if (likeMode) {
            buttonLike.visibility = View.VISIBLE
            buttonFavorite.visibility = View.GONE
        } else {
            buttonLike.visibility = View.GONE
            buttonFavorite.visibility = View.VISIBLE
        }

        // Created in code and added to the container so release can destroy and detach it
        // completely.
        webView = WebView(activity)
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.javaScriptCanOpenWindowsAutomatically = true
        webView?.settings?.allowFileAccess = true
        webView?.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView?.settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webView?.settings?.domStorageEnabled = true
        webView?.webViewClient = this.webViewClient
        // Handles HTML5 fullscreen video from the page: the player view moves into videoContainer
        // in landscape with the bottom bar hidden, and onHideCustomView reverses each step.
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                videoContainer.visibility = View.VISIBLE
                videoContainer.addView(view)
                customView = view
                setImmersive(view)
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                viewBottomFunction.visibility = View.GONE
            }

            @SuppressLint("SourceLockedOrientationActivity")
            override fun onHideCustomView() {
                videoContainer.removeAllViews()
                videoContainer.visibility = View.GONE
                customView = null
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                viewBottomFunction.visibility = View.VISIBLE
                // On API 30 and later setImmersive turned window decor fitting off, so it is
                // restored here; on older versions the flags lived on the removed view.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.window.setDecorFitsSystemWindows(true)
                }
            }
        }

        // Wrap-content height lets the WebView grow with the page content instead of filling the
        // container.
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        webViewContainer.addView(webView, params)

        postCommentDialog = CommentDialog(activity)
        postCommentDialog.setListener(this@ArticleDetailView.commentSubmitListener)
        buttonShare.setOnClickListener(this)
    }

    /**
     * On API 30 and later this acts on the window; before that it sets flags on the given view, so
     * a null view there changes nothing.
     */
    fun setImmersive(view: View?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.window.setDecorFitsSystemWindows(false)
        } else {
            view?.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }
    }

    private fun onVideoProgress(progress: Int, secProgress: Int, currentPosition: Int, duration: Int) {
        // The progress values are ignored; only the number of callbacks matters.
        watchCount++
    }

    /**
     * Reports watch count for the fetched article, then tears the WebView down; bindViews must
     * have run first or the lateinit container access throws.
     */
    fun release() {
        article?.let { StatisticsUtil.reportThrottled(1, it.id, watchCount) }
        // The interface is removed before destroy so page script can no longer reach the bridge.
        webView?.removeJavascriptInterface("ImageClick")
        webView?.destroy()
        webViewContainer.removeAllViews()
        webView = null
    }

    private fun onFullscreenClick(view: View) {
        // Orientation is resolved only when entering fullscreen; orientationUtils is null until
        // setupVideo has run, making this a no-op then.
        if (!videoView.isFullscreen) {
            orientationUtils?.resolveByClick()
        }
        videoView.startWindowFullscreen(activity, true, true)
    }

    /**
     * Works in two phases: fields the list item already has are shown at once, then the full
     * article is requested and handed to bindArticle.
     */
    fun bindCurrentItem() {
        currentItem?.let { item ->
            textTitle.text = item.showTitle()
            // A redTitle of 1 selects the red color; any other value uses the normal text color.
            textTitle.setTextColor(ContextCompat.getColor(textTitle.context, if (item.redTitle == 1) R.color.red4red else R.color.textColor))
            textTime.text = item.date
            favorited = item.favoriteId != 0
            favoriteId = item.favoriteId
            // Like state comes from the local store, so it reflects likes made on this device.
            liked = likeStore.existsByNewsId(item.id)
            buttonFavorite.setImageResource(if (favorited) R.mipmap.heart_red else R.mipmap.heart_black)
            buttonLike.setImageResource(if (liked) R.mipmap.good_fill else R.mipmap.good)
        }
        currentItem?.let { item ->
            networkManager.getDetail(item.id, object : ResponseCallback<GetDetailResponse> {
                override fun onSuccess(response: GetDetailResponse?) {
                    // A null response is ignored; a null data field still reaches bindArticle,
                    // which records it and renders nothing.
                    response?.let { bindArticle(it.data) }
                }

                override fun onError(e: Throwable?) {
                    // An error without a message shows nothing.
                    e?.message?.let { Snackbar.make(wholeView, it, Snackbar.LENGTH_SHORT).show() }
                }
            })
        }
    }

    /**
     * Renders the fetched article; calling it again reloads the page and restarts media setup for
     * the new detail.
     */
    fun bindArticle(detail: ContentDetail?) {
        this.article = detail
        if (detail != null) {
            textTitle.text = detail.title
            // An empty detail date falls back to the list item's date.
            val date = if (TextUtils.isEmpty(detail.date)) currentItem?.date.toString() else detail.date
            imageUrls = TimeFormatter.extractImageUrls(detail.content)
            textTime.text = String.format("%s %s", detail.source, date)
            favorited = detail.favorite == 1
            favoriteId = detail.favoriteId
            buttonFavorite.setImageResource(if (favorited) R.mipmap.heart_red else R.mipmap.heart_black)

            // Added before the load because an injected object only becomes visible to script on
            // the next page load; the name must match window.ImageClick in the click script.
            webView?.addJavascriptInterface(ImageJsBridge(activity), "ImageClick")
            var content = detail.content
            var videoUrl = detail.videoUrl
            // An explicit video URL wins; otherwise the first video found in the body is used.
            if (TextUtils.isEmpty(videoUrl)) {
                val videoUrls = TimeFormatter.extractVideoUrls(detail.content)
                if (videoUrls.isNotEmpty()) videoUrl = videoUrls[0]
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                setupVideo(videoUrl, detail.pic, detail.title)
                // Only opening tags with attributes are removed: <video src="a.mp4" controls>
                // goes, a bare <video> stays because \s+ needs whitespace, and closing tags
                // remain.
                content = Pattern.compile("<video\\s+[^>]*?>", Pattern.CASE_INSENSITIVE).matcher(content).replaceAll("")
            }
            // Starts playback as a side effect; true means audio is playing natively, so the
            // page's audio tags are stripped too.
            if (startAudioPlayback()) {
                content = Pattern.compile("<audio\\s+[^>]*?>", Pattern.CASE_INSENSITIVE).matcher(content).replaceAll("")
            }
            // The viewport disables zoom and the CSS scales images and videos to the screen width.
            webView?.loadDataWithBaseURL("about:blank", "<html><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></meta><head><style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}video{width:100%; height: auto;}body{font-size:90%;line-height:150%;background-color:#FFFFFF;color:#333333;font-family:\"Arial\"}</style></head><body>$content</body></html>", "text/html; charset=UTF-8", null, "about:blank")
            showRelatedItems()
        }
    }

    // Makes every image in the page open the photo viewer when tapped
    private fun injectImageClickScript() {
        webView?.loadUrl("javascript:(function(){ var objs = document.getElementsByTagName(\"img\"); for(var i=0;i<objs.length;i++) { objs[i].onclick=function() { window.ImageClick.openImage(this.src); } } })()")
    }

    /**
     * Set by the caller and read only when showRelatedItems runs, which happens after each detail
     * load.
     */
    var relatedItems: ArrayList<ContentItem>? = null
    private var relatedAdapter: LaneGridAdapter? = null

    fun showRelatedItems() {
        // Null or empty leaves the related section's views at whatever visibility the layout gave
        // them.
        if (relatedItems != null && relatedItems!!.isNotEmpty()) {
            divide.visibility = View.VISIBLE
            textMore.visibility = View.VISIBLE
            recyclerView.visibility = View.VISIBLE
            // A new adapter is built on each call, replacing any previous one.
            relatedAdapter = LaneGridAdapter(3, 1, activity, tempManager, mediaManager)
            recyclerView.adapter = relatedAdapter
            val cells = ArrayList<ContentItem>()
            for (item in relatedItems!!) {
                // The article on screen is skipped; related ids [5, 7, 9] with current id 7 give
                // [5, 9], and if all are skipped the section shows an empty list.
                if (currentItem?.let { item.id == it.id } == true) continue
                cells.add(item)
            }
            relatedAdapter?.setEntities(cells)
        }
    }

    /**
     * Returns false when no article is bound or no audio URL is found in either the field or the
     * body.
     */
    fun startAudioPlayback(): Boolean {
        article?.let { detail ->
            var audioUrl = detail.audioUrl
            // The explicit audio URL wins; otherwise one is extracted from the body.
            if (audioUrl.isEmpty()) audioUrl = TimeFormatter.extractAudioUrl(detail.content)
            if (audioUrl.isNotEmpty()) {
                val model = PlayModel()
                model.id = detail.id
                model.url = audioUrl
                model.albumPic = detail.pic
                model.title = detail.title
                mediaManager.playAudio(model)
                // The top bar is shown only when the host is MainActivity.
                if (activity is MainActivity) activity.showTopBar()
                return true
            }
        }
        return false
    }

    private fun setupVideo(url: String?, cover: String?, title: String?) {
        videoView.visibility = View.VISIBLE
        // The player gets the bound article's id and title, while the title argument goes to the
        // player options.
        article?.let {
            videoView.setVideoId(it.id)
            videoView.setVideoTitle(it.title)
        }
        // A new helper is created per video with automatic rotation off, so orientation only
        // changes through resolveByClick and backToProtVideo.
        orientationUtils = OrientationUtils(activity, videoView)
        orientationUtils?.setEnable(false)
        orientationUtils?.setRotateWithSystem(false)
        val gsyVideoOption = GSYVideoOptionBuilder()
        gsyVideoOption.setIsTouchWiget(false)
                .setUrl(url)
                .setVideoTitle(title)
                .setCacheWithPlay(false)
                .setPlayTag("VideoViewHolder")
                .setShowFullAnimation(false)
                .setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onPrepared(url: String?, vararg objects: Any?) {
                        super.onPrepared(url, *objects)
                        videoView.hideCover()
                        // The play event is logged once the stream is prepared, not when the user
                        // taps play.
                        currentItem?.let { StatisticsUtil.logPlayVideo(activity, it) }
                    }

                    override fun onEnterFullscreen(url: String?, vararg objects: Any?) {
                        super.onEnterFullscreen(url, *objects)
                        // The fullscreen title comes from the first extra object the player
                        // passes.
                        videoView.currentPlayer.titleTextView.text = objects[0].toString()
                    }

                    override fun onStartPrepared(url: String?, vararg objects: Any?) {
                        super.onStartPrepared(url, *objects)
                        if (activity is MainActivity) {
                            // The top bar is dismissed as soon as preparation starts, when hosted
                            // by MainActivity.
                            activity.dismissTopBar()
                        }
                    }

                    override fun onQuitFullscreen(url: String?, vararg objects: Any?) {
                        super.onQuitFullscreen(url, *objects)
                        // Restores the orientation that resolveByClick changed on entering
                        // fullscreen.
                        orientationUtils?.backToProtVideo()
                    }

                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        // Leaves fullscreen when playback finishes on its own.
                        videoView.onBackFullscreen()
                    }
                })
                .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration -> this@ArticleDetailView.onVideoProgress(progress, secProgress, currentPosition, duration) }
        gsyVideoOption.build(videoView)
        // The inline player hides its title and back button; the fullscreen title is set in
        // onEnterFullscreen.
        videoView.currentPlayer.titleTextView.visibility = View.GONE
        videoView.backButton.visibility = View.GONE
        // The fullscreen button is rerouted so orientation is resolved before the player goes
        // fullscreen.
        videoView.fullscreenButton.setOnClickListener { view -> this@ArticleDetailView.onFullscreenClick(view) }
        videoView.loadCover(cover, R.mipmap.placeholder)
    }

    override fun onClick(view: View?) {
        if (view == buttonFavorite) {
            currentItem?.let { item ->
                StatisticsUtil.logFavorite(activity, item)
                if (favorited) {
                    // Action 0 removes the favorite by favoriteId; action 1 below adds it by
                    // article id.
                    networkManager.collectionAction(0, favoriteId, object : ResponseCallback<FavoriteResponse> {

                        override fun onError(e: Throwable?) {
                            Toast.makeText(buttonFavorite.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }

                        override fun onSuccess(response: FavoriteResponse?) {
                            response?.let {
                                // Local state changes only when status is 1; any other status
                                // leaves the button as it was, without a message.
                                if (it.status == 1) {
                                    favorited = false
                                    favoriteId = 0
                                    buttonFavorite.setImageResource(R.mipmap.heart_black)
                                }
                            }
                        }
                    })
                } else {
                    networkManager.collectionAction(1, item.id, object : ResponseCallback<FavoriteResponse> {
                        override fun onSuccess(response: FavoriteResponse?) {
                            response?.let {
                                if (it.status == 1) {
                                    favorited = true
                                    favoriteId = it.data.favoriteId
                                    buttonFavorite.setImageResource(R.mipmap.heart_red)
                                }
                            }
                        }

                        override fun onError(e: Throwable?) {
                            Toast.makeText(buttonFavorite.context, R.string.net_error, Toast.LENGTH_SHORT).show()
                        }
                    })
                }
            }
        } else if (view == buttonShare) {
            currentItem?.let { item ->
                StatisticsUtil.logShare(activity, item)
                ContentNavigator.shareContent(activity, item.title, item.id)
            }
        } else if (view == buttonPostComment) {
            // The comment event is logged here on opening and again on submit.
            currentItem?.let { StatisticsUtil.logComment(buttonFavorite.context, it) }
            postCommentDialog.show()
        } else if (view == buttonComments) {
            // The comments fragment opens only when the host is MainActivity, and it receives
            // currentItem even when that is null.
            if (activity is MainActivity) {
                activity.showFragment(CommentFragment.Factory.newInstance(currentItem), "comment")
            }
        } else if (view == buttonLike) {
            currentItem?.let { item ->
                StatisticsUtil.logLike(buttonFavorite.context, item)
                // The third argument is 1 when the article is already liked and 0 otherwise; state
                // flips only on status 1, and errors are ignored silently.
                networkManager.likeNews(item.id, 0, if (liked) 1 else 0, object : ResponseCallback<BaseResponse> {
                    override fun onSuccess(response: BaseResponse?) {
                        response?.let {
                            if (it.status == 1) {
                                liked = !liked
                                buttonLike.setImageResource(if (liked) R.mipmap.good_fill else R.mipmap.good)
                                // The local store is kept in step with the server so that the next
                                // bindCurrentItem shows the new like state.
                                val record = LikeNewsRecord()
                                record.newsId = item.id
                                if (liked) {
                                    likeStore.add(record)
                                } else {
                                    likeStore.removeByNewsId(item.id)
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable?) {}
                })
            }
        }
    }
}
