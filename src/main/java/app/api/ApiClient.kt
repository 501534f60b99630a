/*
 * Wraps the app's backend calls behind one object that owns a single Retrofit ApiService and a
 * single Gson instance. Most methods build a JSON envelope of data, session, os, date,
 * systemVersion and version. Many of them also add a sign computed from serverDate and the data
 * map alone. They post the envelope through ApiService and hand the reply to a per-endpoint
 * wrapper around the caller's ResponseCallback. Community methods instead send multipart forms to
 * absolute URLs under ESPLANADE_BASE_URL. tempManager must be assigned before nearly any call, and
 * syncServerTime replaces the locally computed serverDate that later signatures use.
 */
package app.api

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import app.news.UserSettings
import requests.UploadHistoryList
import requests.UploadHistoryRequest
import response.BaseCommunityResponse
import response.BaseResponse
import response.BasicResponse
import response.CommunityLikeResponse
import response.FavoriteResponse
import response.FavoritesNumberResponse
import response.GetColumnProgramResponse
import response.GetCommentResponse
import response.GetCommunityDetailResponse
import response.GetConfigResponse
import response.GetDateResponse
import response.GetDetailResponse
import response.GetFavoriteResponse
import response.GetHistoryResponse
import response.GetItemResponse
import response.GetNotificationDataResponse
import response.GetScheduleResponse
import response.GetSplashResponse
import response.GetViewerCountResponse
import response.IntDataResponse
import response.SearchResponse
import com.TortaRen.ChinaAlbanianNews.model.ContentItem
import com.TortaRen.ChinaAlbanianNews.model.TempUserModel
import com.TortaRen.ChinaAlbanianNews.network.ApiService
import com.TortaRen.ChinaAlbanianNews.network.response.GetCommunityResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetLiveChannelResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateContentResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNewsResponse
import com.TortaRen.ChinaAlbanianNews.util.DeviceUtil
import com.google.gson.Gson
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.Response
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Each instance builds its own OkHttp client and ApiService in init, so two instances share no
 * connection pool or serverDate.
 */
class ApiClient {

    /**
     * Registered as a network interceptor, so OkHttp calls it for each request that actually goes
     * over the network, including each hop of a redirect.
     */
    inner class PassThroughInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response = chain.run {
            // Forwards the request exactly as received and returns the chain's response unaltered.
            proceed(request())
        }
    }

    /**
     * Any read before assignment throws UninitializedPropertyAccessException; of the request
     * methods, only getACommunity, and getCommunity with isMy false, never read it.
     */
    lateinit var tempManager: UserSettings
    /**
     * Built once in init; methods that return a nullable call are invoked with a safe call, so a
     * null result sends nothing and never reaches the callback.
     */
    val apiService: ApiService
    val gson: Gson

    /**
     * Passed to every SignUtil.Signer.sign call at the moment a request is built, so requests made
     * before syncServerTime's reply arrives are signed with the local date rather than the
     * server's.
     */
    var serverDate: String = ""

    init {
        // Locale.CHINA only picks the formatting locale; the date itself is taken in the device's
        // default time zone, so near midnight it can differ from the server's day.
        val formating = SimpleDateFormat("yyyyMMdd", Locale.CHINA)
        this.serverDate = formating.format(Date())
        // Connect, read and write each get their own 20-second limit, and OkHttp may silently
        // retry a request once a connection attempt fails.
        val client: OkHttpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(PassThroughInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build()
        // The callback executor posts every Callback method to the main looper, so enqueue
        // callbacks run on the UI thread; the base URL comes from the news.api.url system property
        // when set, else INTERFACE_BASE_URL, and methods that pass an absolute URL bypass it.
        this.apiService = Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                .baseUrl(System.getProperty("news.api.url") ?: INTERFACE_BASE_URL).build()
                .create(ApiService::class.java)
        // One Gson serializes every envelope map, so key order in the JSON follows HashMap
        // iteration order, not insertion order.
        this.gson = Gson()

    }

    /**
     * Asks the server for its date in yyyyMMdd form; the request itself carries no sign, since the
     * server date is what later signatures depend on.
     */
    fun syncServerTime() {
        val realData = HashMap<String, String>()
        realData["format"] = "yyyyMMdd"
        val map = HashMap<String, Any>()
        map["data"] = realData
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        val body = gson.toJson(map)
        // The charset in the media type makes OkHttp encode the JSON string as UTF-8; every JSON
        // method below builds its body the same way.
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)

        // Runs asynchronously, so this method returns before serverDate changes; callers that need
        // the server date for signing must wait for the reply.
        apiService.getServiceTime(requestBody)?.enqueue(
            object : Callback<GetDateResponse> {
                override fun onResponse(call: Call<GetDateResponse>, response: retrofit2.Response<GetDateResponse>) {
                    // A missing body or a null data field leaves serverDate holding its previous
                    // value.
                    response.body()?.let {
                        it.data?.let {
                            // Runs on the main thread because of the callback executor, so
                            // serverDate is written on the UI thread.
                            serverDate = it.time
                        }
                    }
                }

                // Failures are swallowed: serverDate keeps the locally formatted date and no
                // caller is told.
                override fun onFailure(call: Call<GetDateResponse>, t: Throwable) {
                }
            })
    }

    /**
     * Sends the screen size as numbers inside data; SplashDataCallback receives the reply and
     * relays it to the caller's callback.
     */
    fun getSplashData(width: Int, height: Int, callback: ResponseCallback<GetSplashResponse>) {
        val realData = HashMap<String, Any>()
        realData["width"] = width
        realData["height"] = height
        val map = HashMap<String, Any>()
        map["data"] = realData
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        // The signature covers only realData, not the envelope fields, and uses whatever
        // serverDate holds at this instant.
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getSplashData(requestBody)?.enqueue(SplashDataCallback(callback))

    }

    /**
     * Sends only the device envelope, with no data, session or sign, so it can run before any
     * login.
     */
    fun getTheme(callback: ResponseCallback<GetConfigResponse>) {
        var map = HashMap<String, Any>()
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        val call = apiService.getTheme(requestBody)
        call?.enqueue(ThemeCallback(callback))
    }


    /**
     * Posts a comment only for a signed-in user; every value inside data is converted to a string,
     * so id 42 is sent as "42", not 42.
     */
    fun postComment(id: Int, title: String, content: String, channel: Int, callback: ResponseCallback<BaseResponse>) {
        // Without a session, onFailure runs synchronously on the caller's thread with the message
        // "require login" and no request is made.
        if (!tempManager.hasSession()) {
            callback.onFailure(Throwable("require login"))
            return
        }
        var realData = HashMap<String, String>()
        realData["id"] = id.toString()
        realData["title"] = title
        realData["content"] = content
        realData["channel"] = channel.toString()
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        // Signed over the string-valued map, so the signature covers "42" rather than the number
        // 42.
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.postComment(requestBody)?.enqueue(SendCommentCallback(callback))

    }

    /**
     * Reports playback time for one item; unlike most methods, the returned call is used without a
     * null check.
     */
    fun reportPlayTime(id: Int, type: Int, time: Int, callback: ResponseCallback<BaseResponse>) {
        var realData = HashMap<String, Any>()
        realData["id"] = id
        realData["mediaType"] = type
        realData["time"] = time
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.playTimeCountReport(requestBody).enqueue(PlayTimeCallback(callback))
    }

    /**
     * Sends the keyword as given; an empty keyword is still signed and posted.
     */
    fun search(keyword: String, callback: ResponseCallback<SearchResponse>) {
        var realData = HashMap<String, String>()
        realData["keyword"] = keyword
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.search(requestBody)?.enqueue(SearchCallback(callback))

    }

    /**
     * Sends both tempSession and passport session inside data while the envelope still carries
     * activeSession, letting the server link the two.
     */
    fun syncUserInfo(callback: ResponseCallback<BaseResponse>) {
        var realData = HashMap<String, String>()
        realData["tempSession"] = tempManager.tempSession
        realData["passportSession"] = tempManager.session
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.syncUserInfo(requestBody).enqueue(SyncUserInfoCallback(callback))

    }

    /**
     * Edits an existing community post as a multipart form posted to an absolute URL; text fields
     * come first, then all files under the one part name contentFiles.
     */
    fun updateCommunityContent(contentId: Int, title: String, content: String, imgPaths: List<String>?, contentFiles: List<File>?, file: File?, callback: ResponseCallback<BaseCommunityResponse>) {
        val multipartBodyBuilder = MultipartBody.Builder()
        multipartBodyBuilder.setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("contentId", contentId.toString())
        multipartBodyBuilder.addFormDataPart("serviceName", SERVICE_NAME)
        multipartBodyBuilder.addFormDataPart("session", tempManager.activeSession)
        multipartBodyBuilder.addFormDataPart("content", content)
        multipartBodyBuilder.addFormDataPart("title", title)
        // A null list omits the imgPaths part, an empty list sends an empty string, and ["a", "b",
        // "c"] becomes "a,b,c", with no comma after the last item.
        imgPaths?.let {
            val param = StringBuffer()
            for (i in imgPaths.indices) {
                param.append(imgPaths[i])
                if (i != imgPaths.size - 1) param.append(",")
            }
            multipartBodyBuilder.addFormDataPart("imgPaths", param.toString())

        }
        contentFiles?.forEach {
            var mimeType = "image/*".toMediaType()
            // The file's own extension decides, whatever its letter case.
            if (it.extension.equals("mp4", true) || it.extension.equals("mov", true)) {
                mimeType = "video/*".toMediaType()
            }
            // File parts keep the list's order, and the file is read when the request body is
            // written, not when this part is added.
            multipartBodyBuilder.addFormDataPart("contentFiles", it.name, RequestBody.create(mimeType, it))
        }
        // The extra file is always labelled image/gif whatever its real type, and is added after
        // all contentFiles under the same part name.
        file?.let {
            val mimeType = "image/gif".toMediaType()
            multipartBodyBuilder.addFormDataPart("contentFiles", it.name, RequestBody.create(mimeType, it))
        }
        val multipartBody = multipartBodyBuilder.build()
        // Passing an absolute URL makes Retrofit ignore the base URL for this call.
        apiService.updateCommunity("$ESPLANADE_BASE_URL/esplanade/updateContent", multipartBody)?.enqueue(UpdateCommunityCallback(callback))
    }

    /**
     * Uploads viewing history fire-and-forget: the NoOpCallback discards both success and failure,
     * and no sign is added here.
     */
    fun uploadHistory(items: List<ContentItem>) {
        val list = UploadHistoryList().apply { setItems(items) }
        val data = UploadHistoryRequest(tempManager).apply { setData(list) }
        val body = gson.toJson(data)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.uploadHistory(requestBody)?.enqueue(NoOpCallback())
    }

    /**
     * Asks for the like state of one community post, sending serviceName, session and contentId as
     * form fields.
     */
    fun checkCommunityLike(id: Int, callback: ResponseCallback<IntDataResponse>) {
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("serviceName", SERVICE_NAME).addFormDataPart("session", tempManager.activeSession).addFormDataPart("contentId", id.toString()).build()
        apiService.checkCommunityLike("$ESPLANADE_BASE_URL/esplanade/statistics/getLike", multipartBody)?.enqueue(CheckCommunityLikeCallback(callback))
    }

    /**
     * Sends the session with the device envelope but no data and no sign.
     */
    fun checkFavoriteNumber(callback: ResponseCallback<FavoritesNumberResponse>) {
        var map = HashMap<String, Any>()
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.checkFavoriteNumber(requestBody)?.enqueue(FavoriteNumberCallback(callback))
    }

    /**
     * Sends the same three form fields as checkCommunityLike to a different path, and
     * CommunityLikeCallback handles the reply.
     */
    fun communityLike(id: Int, callback: ResponseCallback<CommunityLikeResponse>) {
        val multipartBody = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("serviceName", SERVICE_NAME).addFormDataPart("session", tempManager.activeSession).addFormDataPart("contentId", id.toString()).build()
        apiService.communityLike("$ESPLANADE_BASE_URL/esplanade/statistics/like", multipartBody)?.enqueue(CommunityLikeCallback(callback))
    }

    /**
     * Creates a community post; file handling matches updateCommunityContent, but contentId and
     * imgPaths are never sent.
     */
    fun postCommunity(title: String, content: String, contentFiles: List<File>?, file: File?, callback: ResponseCallback<BaseCommunityResponse>) {
        val multipartBodyBuilder = MultipartBody.Builder()
        multipartBodyBuilder.setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("serviceName", SERVICE_NAME)
        multipartBodyBuilder.addFormDataPart("session", tempManager.activeSession)
        multipartBodyBuilder.addFormDataPart("content", content)
        multipartBodyBuilder.addFormDataPart("title", title)
        contentFiles?.forEach {
            var mimeType = "image/*".toMediaType()
            if (it.extension.equals("mp4", true) || it.extension.equals("mov", true)) {
                mimeType = "video/*".toMediaType()
            }
            multipartBodyBuilder.addFormDataPart("contentFiles", it.name, RequestBody.create(mimeType, it))
        }
        file?.let {
            val mimeType = "image/gif".toMediaType()
            multipartBodyBuilder.addFormDataPart("contentFiles", it.name, RequestBody.create(mimeType, it))
        }
        val multipartBody = multipartBodyBuilder.build()
        apiService.postCommunity("$ESPLANADE_BASE_URL/esplanade/uploadContent", multipartBody)?.enqueue(PostCommunityCallback(callback))
    }

    /**
     * Shares viewCommunityCount with incrementHotCount; the two differ only in the path and in
     * which callback wrapper handles the reply.
     */
    fun incrementCommentCount(id: Int, callback: ResponseCallback<BaseCommunityResponse>) {
        val multipartBodyBuilder = MultipartBody.Builder()
        multipartBodyBuilder.setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("contentId", id.toString())
        multipartBodyBuilder.addFormDataPart("serviceName", SERVICE_NAME)
        multipartBodyBuilder.addFormDataPart("session", tempManager.activeSession)
        val multipartBody = multipartBodyBuilder.build()
        apiService.viewCommunityCount("$ESPLANADE_BASE_URL/esplanade/statistics/addComments", multipartBody)?.enqueue(CommentCountCallback(callback))
    }

    /**
     * Same form as incrementCommentCount, posted to the addHot path instead.
     */
    fun incrementHotCount(id: Int, callback: ResponseCallback<BaseCommunityResponse>) {
        val multipartBodyBuilder = MultipartBody.Builder()
        multipartBodyBuilder.setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("contentId", id.toString())
        multipartBodyBuilder.addFormDataPart("serviceName", SERVICE_NAME)
        multipartBodyBuilder.addFormDataPart("session", tempManager.activeSession)
        val multipartBody = multipartBodyBuilder.build()
        apiService.viewCommunityCount("$ESPLANADE_BASE_URL/esplanade/statistics/addHot", multipartBody)?.enqueue(HotCountCallback(callback))
    }

    /**
     * All three values stay numbers in data; what each type or opType value means is decided by
     * the server.
     */
    fun likeNews(id: Int, type: Int, opType: Int, callback: ResponseCallback<BaseResponse>) {
        var realData = HashMap<String, Any>()
        realData["id"] = id
        realData["type"] = type
        realData["opType"] = opType
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.likeNews(requestBody)?.enqueue(LikeNewsCallback(callback))


    }

    /**
     * Runs with no session and no sign, so it can obtain a temporary user before any session
     * exists; the call is used without a null check.
     */
    fun createTempUser(callback: ResponseCallback<BasicResponse<TempUserModel>>) {
        var map = HashMap<String, Any>()
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.createTempUser(requestBody).enqueue(TempUserCallback(callback))
    }

    /**
     * Reuses the updateCommunity service method, since only the absolute URL and the callback
     * wrapper differ.
     */
    fun deleteCommunityContent(contentId: Int, callback: ResponseCallback<BaseCommunityResponse>) {
        val multipartBodyBuilder = MultipartBody.Builder()
        multipartBodyBuilder.setType(MultipartBody.FORM)
        multipartBodyBuilder.addFormDataPart("contentId", contentId.toString())
        multipartBodyBuilder.addFormDataPart("serviceName", SERVICE_NAME)
        multipartBodyBuilder.addFormDataPart("session", tempManager.activeSession)
        val multipartBody = multipartBodyBuilder.build()
        apiService.updateCommunity("$ESPLANADE_BASE_URL/esplanade/deleteContent", multipartBody)?.enqueue(DeleteCommunityCallback(callback))
    }

    /**
     * Requires a session like postComment, but sends the ids as JSON numbers rather than strings.
     */
    fun likeComment(newsId: Int, commentId: Int, callback: ResponseCallback<BaseResponse>) {
        if (!tempManager.hasSession()) {
            callback.onFailure(Throwable("require login"))
            return
        }
        var realData = HashMap<String, Any>()
        realData["newsId"] = newsId
        realData["commentId"] = commentId
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.dingComment(requestBody)?.enqueue(LikeCommentCallback(callback))
    }

    /**
     * Sends the id and type of the item in data; FavoriteResponse carries the server's answer.
     */
    fun collectionAction(type: Int, id: Int, callback: ResponseCallback<FavoriteResponse>) {
        var realData = HashMap<String, Any>()
        realData["id"] = id
        realData["type"] = type
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.collectionAction(requestBody)?.enqueue(CollectionActionCallback(callback))

    }

    /**
     * An empty data map is serialized as {} and no sign is sent.
     */
    fun getAllHistory(callback: ResponseCallback<GetHistoryResponse>) {
        var realData = HashMap<String, Any>()
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getAllHistory(requestBody)?.enqueue(HistoryCallback(callback))
    }

    /**
     * A null type omits the key from both the payload and the signed map, so type null with page 2
     * sends data {"page":2}.
     */
    fun getCollectionData(type: Int?, page: Int, callback: ResponseCallback<GetFavoriteResponse>) {
        var realData = HashMap<String, Any>()
        realData["page"] = page
        type?.let { realData["type"] = it }
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getCollectionData(requestBody)?.enqueue(CollectionDataCallback(callback))

    }

    /**
     * Pages through a column's programmes, with id and page both sent as numbers.
     */
    fun getColumnProgram(id: Int, page: Int, callback: ResponseCallback<GetColumnProgramResponse>) {
        var realData = HashMap<String, Any>()
        realData["id"] = id
        realData["page"] = page
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getColumnProgram(requestBody)?.enqueue(ColumnProgramCallback(callback))

    }

    /**
     * Type and page are fixed at "1", so only the first page of comments is ever requested.
     */
    fun getComment(id: Int, channel: Int, callback: ResponseCallback<GetCommentResponse>) {
        val realData = HashMap<String, String>()
        realData["id"] = id.toString()
        realData["type"] = "1"
        realData["page"] = "1"
        realData["channel"] = channel.toString()
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getComment(requestBody)?.enqueue(CommentCallback(callback))
    }

    /**
     * The id is appended straight to the path, so id 7 targets esplanade/query/7; no session is
     * sent, and tempManager is never read.
     */
    fun getACommunity(id: Int, callback: ResponseCallback<GetCommunityDetailResponse>) {
        val url = "$ESPLANADE_BASE_URL/esplanade/query/" + id
        apiService.getACommunity(url)?.enqueue(SingleCommunityCallback(callback))
    }

    /**
     * Page size is fixed at 20 items; pageIndex is sent as given, with no check on its range.
     */
    fun getCommunity(pageIndex: Int, isMy: Boolean, callback: ResponseCallback<GetCommunityResponse>) {
        var url = "$ESPLANADE_BASE_URL/esplanade/query/getContent"
        var params = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("serviceName", SERVICE_NAME)
                .addFormDataPart("pageSize", "20")

                .addFormDataPart("pageIndex", pageIndex.toString())

        // Only the user's own feed sends a session, and it also switches the path to
        // getUserContent; the public feed is anonymous.
        if (isMy) {
            params = params.addFormDataPart("session", tempManager.activeSession)
            url = "$ESPLANADE_BASE_URL/esplanade/query/getUserContent"
        }
        val multipartBody = params.build()
        apiService.getCommunity(url, multipartBody)?.enqueue(CommunityResponseCallback(callback))

    }

    /**
     * Fetches one item's detail, signed over a data map that holds only the numeric id.
     */
    fun getDetail(id: Int, callback: ResponseCallback<GetDetailResponse>) {
        var realData = HashMap<String, Any>()
        realData["id"] = id
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getDetail(requestBody)?.enqueue(DetailCallback(callback))

    }

    /**
     * Page numbers are passed through unchanged, so the first page is whatever value the server
     * treats as first.
     */
    fun getLaneDetail(id: Int, type: Int, page: Int, callback: ResponseCallback<GetItemResponse>) {
        val realData = HashMap<String, Any>()
        realData["id"] = id
        realData["type"] = type
        realData["page"] = page
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getLaneDetail(requestBody)?.enqueue(LaneDetailCallback(callback))

    }

    /**
     * getLikeNewsNumber sends the keys "newsId" and "type"; the reply type is GetViewerCountResponse.
     */
    fun getLikeNewsNumber(newsId: Int, type: Int, callback: ResponseCallback<GetViewerCountResponse>) {
        // newsId keeps that key name here, unlike other methods where the item id goes under "id".
        val realData = HashMap<String, Any>()
        realData["newsId"] = newsId
        realData["type"] = type
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getLikeNewsNumber(requestBody)?.enqueue(LikeNewsNumberCallback(callback))

    }

    /**
     * Only the channel type is sent in data; LiveChannelCallback relays the
     * GetLiveChannelResponse.
     */
    fun getLiveChannel(type: Int, callback: ResponseCallback<GetLiveChannelResponse>) {
        val realData = HashMap<String, Any>()
        realData["type"] = type
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getLiveChannel(requestBody)?.enqueue(LiveChannelCallback(callback))

    }

    /**
     * navId is sent under the key "id".
     */
    fun getNavigateContent(navId: Int, callback: ResponseCallback<GetNavigateContentResponse>) {
        val realData = HashMap<String, Any>()
        realData["id"] = navId
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getNavigateContent(requestBody)?.enqueue(NavigateContentCallback(callback))

    }

    /**
     * apiClass is sent under "level" and parent under "id", so changing either key changes what
     * the server looks up.
     */
    fun getNavigate(apiClass: Int, parent: Int, callback: ResponseCallback<GetNavigateResponse>) {
        val realData = HashMap<String, Any>()
        realData["level"] = apiClass
        realData["id"] = parent
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getNavigate(requestBody)?.enqueue(NavigateCallback(callback))

    }

    /**
     * The channel goes under "id" and pageIndex under "page"; for example, channel 3, page 2 sends
     * data {"id":3,"page":2}.
     */
    fun getNews(channel: Int, pageIndex: Int, callback: ResponseCallback<GetNewsResponse>) {
        val realData = HashMap<String, Any>()
        realData["id"] = channel
        realData["page"] = pageIndex
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getNews(requestBody)?.enqueue(NewsCallback(callback))

    }

    /**
     * nextPage goes in as "page"; the caller keeps track of which page comes next.
     */
    fun getNotificationData(nextPage: Int, callback: ResponseCallback<GetNotificationDataResponse>) {
        val realData = HashMap<String, Any>()
        realData["page"] = nextPage
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getNotificationData(requestBody)?.enqueue(NotificationDataCallback(callback))

    }

    /**
     * The date argument goes inside data and is signed, apart from the envelope's date, which
     * always comes from tempManager.
     */
    fun getSchedule(id: Int, date: String, callback: ResponseCallback<GetScheduleResponse>) {
        val realData = HashMap<String, Any>()
        realData["id"] = id
        realData["date"] = date
        var map = HashMap<String, Any>()
        map["data"] = realData
        map["session"] = tempManager.activeSession
        map["os"] = 0
        map["date"] = tempManager.date
        map["systemVersion"] = DeviceUtil.osVersion
        map["version"] = DeviceUtil.appVersionName
        map["sign"] = SignUtil.Signer.sign(this.serverDate, realData)
        val body = gson.toJson(map)
        val requestBody = RequestBody.create("application/json; charset=utf-8".toMediaType(), body)
        apiService.getSchedule(requestBody)?.enqueue(ScheduleCallback(callback))

    }

    /**
     * The constants here are shared by every instance; ESPLANADE_BASE_URL is read once, when the
     * companion is first used.
     */
    companion object {
        const val TMIM_BASE_URL = "http://cms.news-service.example/"
        const val INTERFACE_BASE_URL = "https://api.news-service.example/"
        const val INTERFACE_BASE_URL_BACKUP = "https://api.news-service.example/"
        /**
         * Computed at runtime, so it cannot be const; it has no trailing slash, and every path
         * joined to it begins with "/".
         */
        val ESPLANADE_BASE_URL = System.getProperty("news.community.url") ?: "https://community.news-service.example"
        /**
         * Sent as the serviceName form field in every community multipart request.
         */
        const val SERVICE_NAME = "Ejani"
    }
}
