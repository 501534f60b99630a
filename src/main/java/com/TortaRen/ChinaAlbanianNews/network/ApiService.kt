/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one request,
 * takes a prebuilt RequestBody (and sometimes a URL), and returns a Call that the caller must
 * enqueue or execute to send it. Fixed paths resolve against the Retrofit base URL, while the
 * community methods take their address at call time through @Url. Each reply is parsed into the
 * typed class named in its Call, such as the Gson-annotated response models in the response
 * package.
 */
package com.TortaRen.ChinaAlbanianNews.network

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

import com.TortaRen.ChinaAlbanianNews.model.TempUserModel
import com.TortaRen.ChinaAlbanianNews.network.response.GetCommunityResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetLiveChannelResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateContentResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNavigateResponse
import com.TortaRen.ChinaAlbanianNews.network.response.GetNewsResponse

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Most methods declare a nullable Call, so Kotlin callers must null-check or use safe calls. Only
 * playTimeCountReport, syncUserInfo and createTempUser declare a non-null Call.
 */
interface ApiService {
    /**
     * A path without a leading slash is appended to the base URL's path, so a base ending in /api/
     * yields /api/navi/naviList.
     */
    @POST("navi/naviList")
    fun getNavigate(@Body body: RequestBody): Call<GetNavigateResponse>?

    @POST("navi/naviLaneList")
    fun getNavigateContent(@Body body: RequestBody): Call<GetNavigateContentResponse>?

    @POST("navi/naviDetailList")
    fun getNews(@Body body: RequestBody): Call<GetNewsResponse>?

    @POST("liveProgram/liveProgramList")
    fun getLiveChannel(@Body body: RequestBody): Call<GetLiveChannelResponse>?

    @POST("liveProgram/liveProgram")
    fun getSchedule(@Body body: RequestBody): Call<GetScheduleResponse>?

    @POST("detail/search")
    fun search(@Body body: RequestBody): Call<SearchResponse>?

    @POST("liveProgram/liveSectionList")
    fun getColumnProgram(@Body body: RequestBody): Call<GetColumnProgramResponse>?

    @POST("detail/detailInfo")
    fun getDetail(@Body body: RequestBody): Call<GetDetailResponse>?

    /**
     * 同步播放时长上来
     */
    @POST("detail/synTime")
    fun playTimeCountReport(@Body body: RequestBody): Call<BaseResponse>

    /**
     * The reply uses the shared BaseResponse type, as do postComment, dingComment, likeNews,
     * playTimeCountReport and syncUserInfo.
     */
    @POST("history/updateHistory")
    fun uploadHistory(@Body body: RequestBody): Call<BaseResponse>?

    @POST("favorite/favoriteList")
    fun getCollectionData(@Body body: RequestBody): Call<GetFavoriteResponse>?

    @POST("favorite/favorite")
    fun collectionAction(@Body body: RequestBody): Call<FavoriteResponse>?

    @POST("/user/synUser")
    fun syncUserInfo(@Body body: RequestBody): Call<BaseResponse>

    /**
     * The leading slash, as in /user/synUser, makes this path resolve from the host root and drop
     * any path segments of the base URL. The reply is parsed as a BasicResponse wrapping a
     * TempUserModel, from which the caller reads session and username.
     */
    @POST("/user/getUser")
    fun createTempUser(@Body body: RequestBody): Call<BasicResponse<TempUserModel>>

    @POST("history/historyList")
    fun getAllHistory(@Body body: RequestBody): Call<GetHistoryResponse>?

    @POST("pushMsg/msgList")
    fun getNotificationData(@Body body: RequestBody): Call<GetNotificationDataResponse>?

    @POST("comment/addComment")
    fun postComment(@Body body: RequestBody): Call<BaseResponse>?

    @POST("comment/commentList")
    fun getComment(@Body body: RequestBody): Call<GetCommentResponse>?

    @POST("comment/addDing")
    fun dingComment(@Body body: RequestBody): Call<BaseResponse>?

    //点赞热点新闻
    @POST("detail/praise")
    fun likeNews(@Body body: RequestBody): Call<BaseResponse>?

    @POST("detail/detailList")
    fun getLaneDetail(@Body body: RequestBody): Call<GetItemResponse>?

    //获取热点新闻点赞数
    @POST("detail/praiseNum")
    fun getLikeNewsNumber(@Body body: RequestBody): Call<GetViewerCountResponse>?

    @POST("app/start")
    fun getSplashData(@Body body: RequestBody): Call<GetSplashResponse>?

    @POST("app/getTheme")
    fun getTheme(@Body body: RequestBody): Call<GetConfigResponse>?

    @POST("app/getDate")
    fun getServiceTime(@Body body: RequestBody): Call<GetDateResponse>?

    @POST("favorite/favoriteNum")
    fun checkFavoriteNumber(@Body body: RequestBody):Call<FavoritesNumberResponse>?

    @POST()
    fun getCommunity(@Url url:String, @Body body: RequestBody): Call<GetCommunityResponse>?

    @POST()
    fun postCommunity(@Url url:String, @Body body: RequestBody): Call<BaseCommunityResponse>?

    @POST
    fun viewCommunityCount(@Url url:String,@Body body: RequestBody): Call<BaseCommunityResponse>?

    @GET
    fun getACommunity(@Url url:String): Call<GetCommunityDetailResponse>?

    @POST
    fun updateCommunity(@Url url:String,@Body body: RequestBody): Call<BaseCommunityResponse>?

    @POST
    fun commentCommunityCount(@Url url:String,@Body body: RequestBody): Call<BaseCommunityResponse>?

    @POST
    fun communityLike(@Url url:String,@Body body: RequestBody): Call<CommunityLikeResponse>?

    @POST
    fun checkCommunityLike(@Url url:String,@Body body: RequestBody): Call<IntDataResponse>?
}
