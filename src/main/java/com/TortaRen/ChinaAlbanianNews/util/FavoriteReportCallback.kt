package com.TortaRen.ChinaAlbanianNews.util

import app.api.ResponseCallback
import response.BaseResponse

/**
 * Receives the reply to a favorite report and discards both success and error.
 */
class FavoriteReportCallback : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {}
    override fun onError(e: Throwable?) {}
}
