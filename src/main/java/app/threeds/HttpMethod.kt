package app.threeds

/**
 * HTTP method of an SDK request; every 3DS message is POSTed.
 */
enum class HttpMethod {
    POST;

    /**
     * The enum name is the exact HTTP method string, "POST".
     */
    fun methodName(): String = name
}
