package co.solvilix.android.api

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.PropertyNamingStrategies
import com.fasterxml.jackson.module.kotlin.KotlinModule
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Sends requests to the payment API with [publicKey] as the credential (HTTP basic auth, the key as
 * user name). [baseUrl] defaults to the system property `solvilix.api.url`, then to the live API.
 */
class Client(
    private val publicKey: String,
    private val baseUrl: String = System.getProperty(BASE_URL_PROPERTY) ?: DEFAULT_BASE_URL,
) {

    /**
     * Posts [request] and parses a 2xx answer into its model; an error answer fails with an
     * [APIError] holding the API's message. The listener runs on OkHttp's background thread.
     */
    fun <T : Any> send(request: Request<T>, listener: RequestListener<T>) {
        val httpRequest = okhttp3.Request.Builder()
            .url(baseUrl.trimEnd('/') + request.path)
            .header("Authorization", Credentials.basic(publicKey, ""))
            .post(mapper.writeValueAsString(request.payload).toRequestBody(JSON))
            .build()
        httpClient.newCall(httpRequest).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = listener.onRequestFailed(e)

            override fun onResponse(call: Call, response: Response) {
                // Parsing failures and APIError both go to onRequestFailed, so exactly one
                // listener method runs.
                runCatching {
                    response.use {
                        val body = it.body!!.string()
                        if (!it.isSuccessful) {
                            // A non-JSON error body gives null, and the message falls back to, for
                            // example, "HTTP 500".
                            val error = runCatching { mapper.readTree(body) }.getOrNull()
                            throw APIError(
                                error?.path("code")?.textValue(),
                                error?.path("message")?.textValue() ?: "HTTP ${it.code}",
                            )
                        }
                        // Unknown members are ignored, but a missing non-null property fails the
                        // parse.
                        mapper.readValue(body, request.modelClass)
                    }
                }.fold(listener::onRequestSucceed, listener::onRequestFailed)
            }
        })
    }

    companion object {
        const val BASE_URL_PROPERTY = "solvilix.api.url"
        const val DEFAULT_BASE_URL = "https://api.solvilix.co"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        /**
         * One OkHttpClient is shared by every Client, so connections and threads are pooled.
         */
        private val httpClient = OkHttpClient()

        /** Models are snake_case on the wire; unknown members are ignored and nulls not sent. */
        internal val mapper = ObjectMapper()
            .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .registerModule(KotlinModule())
    }
}
