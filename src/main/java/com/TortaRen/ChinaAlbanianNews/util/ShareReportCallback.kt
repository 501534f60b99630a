package com.TortaRen.ChinaAlbanianNews.util

import app.api.ResponseCallback
import response.BaseResponse

/**
 * Receives the reply to a share report and discards both success and error.
 */
class ShareReportCallback : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {}
    override fun onError(e: Throwable?) {}
}
