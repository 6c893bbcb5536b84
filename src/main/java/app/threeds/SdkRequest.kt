package app.threeds

import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Each request supplies method, URL, body and response class; buildRequest combines them.
 */
internal interface SdkRequest<T : ThreeDSObject> {
    val method: HttpMethod
    fun getUrl(): HttpUrl
    fun getRequestBody(): RequestBody
    fun getResponseClass(): Class<T>
    fun buildRequest(): Request = Request.Builder()
        .method(method.methodName(), getRequestBody())
        .url(getUrl())
        .build()

    companion object {
        // Parsed once; an invalid literal would fail at class initialisation.
        val jsonMediaType = parseMediaType("application/json;charset=UTF-8")

        private val joseMediaType = parseMediaType("application/jose;charset=UTF-8")
    }
}
