/*
 * Describes one HTTP call of the SDK and its expected response type; buildRequest assembles the
 * method, body and URL into an OkHttp Request.
 */
package app.threeds

import co.solvilix.android.threeds.data.ThreeDSObject
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody

interface SdkRequest<T : ThreeDSObject> {
    val method: HttpMethod
    val path: HttpUrl
    val requestBody: RequestBody
    val responseClass: Class<T>
    fun buildRequest(): Request = Request.Builder()
        .method(method.methodName(), requestBody)
        .url(path)
        .build()

    companion object {
        // Both types are parsed when the companion loads, so an invalid literal would throw at
        // that point.
        val jsonMediaType = parseMediaType("application/json;charset=UTF-8")

        val joseMediaType = parseMediaType("application/jose;charset=UTF-8")
    }
}
