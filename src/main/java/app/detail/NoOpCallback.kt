/*
 * Response callback that ignores both success and error, for requests whose result is not needed.
 */
package app.detail

import app.api.ResponseCallback
import response.BaseResponse

class NoOpCallback : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {
    }

    override fun onError(e: Throwable?) {
    }

}
