package co.solvilix.android.api

/** One API call: the path it posts to, the JSON body, and the model its answer is parsed into. */
class Request<T : Any>(val path: String, val payload: Any, val modelClass: Class<T>)

/** An error answer of the payment API; [message] is the API's own message. */
class APIError(val code: String?, message: String) : Exception(message)
