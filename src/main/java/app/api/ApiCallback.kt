package app.api

/**
 * Result of a passport (UserHttpManager) request, settled like ResponseCallback: onFailure hands
 * the error on to onError unless it is overridden itself.
 */
interface ApiCallback<in T> {
    /**
     * result is nullable by type, so implementations check it before use.
     */
    fun onSuccess(result: T?)

    fun onError(e: Throwable?) {}

    fun onFailure(e: Throwable?) {
        onError(e)
    }
}
