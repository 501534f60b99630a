/*
 * Receives the reply to the community comment-count increment and ignores both the response and
 * any error.
 */
package com.TortaRen.ChinaAlbanianNews.util

import app.api.ResponseCallback
import response.BaseCommunityResponse

class CommunityCommentCallback : ResponseCallback<BaseCommunityResponse> {
    override fun onSuccess(response: BaseCommunityResponse?) {}
    override fun onError(e: Throwable?) {}
}
