package com.TortaRen.ChinaAlbanianNews.util

import app.api.ResponseCallback
import response.BaseResponse

/**
 * Receives the reply to a read report and discards both success and error.
 */
class ReadReportCallback : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {}
    override fun onError(e: Throwable?) {}
}
