package app.api

/**
 * Result of an ApiClient request. Callers report errors through onFailure; by default it hands
 * them on to onError, so an implementer overrides whichever of the two it handles.
 */
interface ResponseCallback<in T> {
    /**
     * response is nullable: the Retrofit wrappers pass body(), which is null for HTTP error
     * replies.
     */
    fun onSuccess(response: T?)

    fun onError(e: Throwable?) {}

    fun onFailure(e: Throwable?) {
        onError(e)
    }
}
