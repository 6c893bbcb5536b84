package co.solvilix.android.api

/**
 * Receives the outcome of [Client.send]; exactly one of the two methods is called, on the HTTP
 * client's background thread.
 */
interface RequestListener<T : Any> {
    /**
     * This runs off the main thread, so view updates must be posted to it first.
     */
    fun onRequestSucceed(model: T)

    /** [throwable] is an [APIError] carrying the API's message, or the transport failure. */
    fun onRequestFailed(throwable: Throwable)
}
