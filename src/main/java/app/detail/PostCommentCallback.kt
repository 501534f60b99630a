/*
 * Reports the outcome of posting a comment in a short toast: the server's message on success,
 * which may be null, or the network-error string on failure.
 */
package app.detail

import android.widget.Toast
import response.BaseResponse
import com.TortaRen.ChinaAlbanianNews.MainActivity
import com.TortaRen.ChinaAlbanianNews.R
import app.api.ResponseCallback

class PostCommentCallback(private val activity: MainActivity) : ResponseCallback<BaseResponse> {
    override fun onSuccess(response: BaseResponse?) {
        Toast.makeText(activity, response?.message, Toast.LENGTH_SHORT).show()
    }

    override fun onError(e: Throwable?) {
        Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show()
    }

}
