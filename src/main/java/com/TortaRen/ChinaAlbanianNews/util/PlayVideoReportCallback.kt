package com.TortaRen.ChinaAlbanianNews.util

import app.api.ResponseCallback
import response.BaseResponse

/**
 * Receives the reply to a video-play report and discards both outcomes.
 */
class PlayVideoReportCallback : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {}
    override fun onError(e: Throwable?) {}
}
