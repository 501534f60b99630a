/*
 * Shows the first live audio channel with its picture and today's programme schedule, and lets the
 * play button start or toggle it through the shared media manager. onViewCreated binds the views,
 * registers mediaListener and calls loadCacheAndRefresh, which starts a network request and a
 * cached read side by side. Either result calls updatePlayerInfo, which copies the first channel
 * into playItem and then loads that channel's schedule. mediaListener keeps the button icon and
 * live tag in step with player events until onDestroyView removes it.
 */
package com.TortaRen.ChinaAlbanianNews.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.adapter.ScheduleAdapter
import app.api.ApiClient
import app.api.ResponseCallback
import app.news.PlayModel
import app.news.UserSettings
import app.player.MediaCallback

import response.GetScheduleResponse

import io.reactivex.schedulers.Schedulers

import com.TortaRen.ChinaAlbanianNews.R
import com.TortaRen.ChinaAlbanianNews.media.MediaIncident
import com.TortaRen.ChinaAlbanianNews.media.MediaManager
import com.TortaRen.ChinaAlbanianNews.model.CategoryItem
import com.TortaRen.ChinaAlbanianNews.model.LiveModel
import com.TortaRen.ChinaAlbanianNews.model.ScheduleItem
import com.TortaRen.ChinaAlbanianNews.network.response.GetLiveChannelResponse
import com.TortaRen.ChinaAlbanianNews.ui.MainActivityFragment
import com.TortaRen.ChinaAlbanianNews.util.GlideImageLoader

import io.reactivex.Observable

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import io.reactivex.android.schedulers.AndroidSchedulers

import org.koin.android.ext.android.get

class RadioFragment : MainActivityFragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance() = RadioFragment()
    }

    private val mediaManager: MediaManager = get()
    private val dataStore: UserSettings = get()
    private val apiService: ApiClient = get()
    var category: CategoryItem? = null
    lateinit var imageLive: ImageView
    lateinit var buttonPlay: ImageView
    lateinit var tipLive: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ScheduleAdapter
    var liveModels = arrayListOf<LiveModel>()
    /**
     * The one PlayModel handed to the media manager; its url is compared with the current url to
     * decide whether player events and clicks concern this screen, and updatePlayerInfo fills its
     * fields.
     */
    private val playItem = PlayModel()

    /**
     * Another source playing resets this button to the play icon, so a different stream never
     * leaves it showing stop.
     */
    private val mediaListener = object : MediaCallback{
        override fun onIncident(type: MediaIncident) {

            val incomingUrl = mediaManager.getCurrentUrl()

            // 检查当前播放的是否是这个条目的媒体源
            if (incomingUrl == playItem.url) {
                // 根据事件类型更新UI
                when (type) {
                    MediaIncident.MediaPlay -> {
                        buttonPlay.setImageResource(R.mipmap.stop_white)
                        // 显示"直播中"标签
                        tipLive.visibility = View.VISIBLE
                    }
                    MediaIncident.MediaPause -> {
                        buttonPlay.setImageResource(R.mipmap.play_transparent)
                        tipLive.visibility = View.GONE
                    }
                    else -> {
                        // 其他事件不改变当前状态
                    }
                }
            } else {
                // 如果当前播放的媒体源不是这个条目的，则强制设置为 "播放" 状态
                buttonPlay.setImageResource(R.mipmap.play_transparent)
                tipLive.visibility = View.GONE // 隐藏"直播中"标签
            }

        }

        override fun onProgress(progress: Int, max: Int) {
        }

        override fun onModelChanged(model: PlayModel) {

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast to non-null CategoryItem throws if the key is missing or holds another type.
        arguments?.let { bundle ->
            category = bundle.getSerializable("category") as CategoryItem
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_radio, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with addListener in onViewCreated so events stop reaching views of a destroyed
        // layout.
        mediaManager.removeListener(mediaListener)
    }

    private fun loadCacheAndRefresh(){
        // On a non-empty reply the list replaces liveModels, the whole response is stored under
        // "audioChannel" for the next start, and the player is refreshed; an empty or failed reply
        // keeps whatever the cache supplied.
        apiService.getLiveChannel(0, object : ResponseCallback<GetLiveChannelResponse> {
            override fun onSuccess(data: GetLiveChannelResponse?) {
                data?.let {
                    if(it.data.isNotEmpty()) {
                        liveModels = it.data
                        dataStore.storage.write("audioChannel", it)
                        updatePlayerInfo()
                    }
                }
            }
            override fun onFailure(error: Throwable?) {
            }
        })

        // Reads the stored response on an io thread and delivers it on the main thread; if nothing
        // of the right type is stored, the stream completes without an item and nothing is drawn.
        Observable.create<GetLiveChannelResponse> {
            val cached: Any? = dataStore.storage.read("audioChannel")
            if (cached is GetLiveChannelResponse) {
                it.onNext(cached)
            }
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The cached channels show until the network reply replaces them.
                if (liveModels.isEmpty()) liveModels = it.data
                // Runs even when the network list is already in place, so playItem and the
                // schedule are rebuilt from the current liveModels either way.
                updatePlayerInfo()
            }
    }

    private fun loadSchedule() {
        // The date is eight digits, year then month then day, in the device's default time zone.
        val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        val id = playItem.id
        val date = dateFormat.format(Date())
        apiService.getSchedule(id, date, object : ResponseCallback<GetScheduleResponse> {
            override fun onSuccess(data: GetScheduleResponse?) {
                // Statuses are set before the adapter gets the list; a failure or null reply
                // leaves the previous items shown.
                data?.let { adapter.replaceItems(updateScheduleStatus(it.data)) }
            }

            override fun onFailure(error: Throwable?) {
            }
        })
    }

    // 状态: 2 未开始, 1 进行中, 0 已结束
    private fun updateScheduleStatus(items: List<ScheduleItem>): List<ScheduleItem> {
        val nowDate = Date()
        val fmDate: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
        // Each item's time and endTime are parsed and compared with one captured moment; at 10:30
        // an item from 10:00 to 11:00 gets 1, one ending at 10:30 gets 0 since the end is
        // exclusive. An item whose times fail to parse keeps its old status; the list is changed
        // in place and returned.
        for (item in items) {
            try {
                val startDate = fmDate.parse(item.time)
                val endDate = fmDate.parse(item.endTime)
                when {
                    nowDate < startDate -> {
                        item.status = 2
                    }
                    nowDate >= startDate && nowDate < endDate -> {
                        item.status = 1
                    }
                    nowDate >= endDate -> {
                        item.status = 0
                    }
                    else -> {
                        item.status = 0
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return items
    }

    private fun updatePlayerInfo() {
        // Only the first channel is used; loadSchedule must come after the id is copied, since it
        // reads playItem.id.
        if(liveModels.size > 0) {
            if(!TextUtils.isEmpty(liveModels[0].pic)) {
                GlideImageLoader.loadUrlImage(liveModels[0].pic, imageLive)
            }
            playItem.url = liveModels[0].mediaUrl
            playItem.title = liveModels[0].title
            playItem.info = liveModels[0].content
            playItem.albumPic = liveModels[0].pic
            playItem.id = liveModels[0].id
            loadSchedule()
        }
    }

    override fun onClick(v: View?) {
        if (v == buttonPlay) {
            // Starts this channel fresh when nothing or another url is current, pausing the other
            // source first; if this url is already current it only toggles play and pause.
            if (TextUtils.isEmpty(mediaManager.getCurrentUrl()) ||
                mediaManager.getCurrentUrl() != playItem.url) {
                mediaManager.pausePlayback()
                mediaManager.play(playItem)
            } else {
                mediaManager.togglePlayPause()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imageLive = view.findViewById(R.id.image_live)
        buttonPlay = view.findViewById(R.id.button_play)
        buttonPlay.setOnClickListener(this)
        tipLive = view.findViewById(R.id.tip_live)
        recyclerView = view.findViewById(R.id.recyclerView)
        adapter = ScheduleAdapter(mainActivity, mediaManager)
        recyclerView.setLayoutManager(LinearLayoutManager(mainActivity))
        recyclerView.setAdapter(adapter)

        mediaManager.addListener(mediaListener)

        // Loading starts only now because updatePlayerInfo writes into imageLive and loadSchedule
        // into adapter, both bound above.
        loadCacheAndRefresh()
    }
}
