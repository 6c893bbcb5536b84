/*
 * Runs an SdkRequest over OkHttp and turns the reply into a typed ThreeDSObject or an SDK
 * exception. execute builds the call and suspends in awaitCall until OkHttp answers. It then reads
 * the body, decoding JOSE when the Content-Type calls for it. handleResponse throws on error codes
 * or error bodies, and otherwise the bytes are deserialized into the request's responseClass.
 * Transport failures surface as IOExceptions, which execute maps to SDK exceptions.
 */
package app.threeds

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import java.io.IOException
import java.net.SocketTimeoutException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

internal class ApiRequestExecutor(
    private val httpClient: OkHttpClient,
    private val serializer: JsonSerializer,
) {

    @Throws(SDKRuntimeException::class, SDKProtocolException::class, ErrorMessage::class)
    suspend fun <T : ThreeDSObject> execute(request: SdkRequest<T>): T {
        try {
            val call = httpClient.newCall(request.buildRequest())
            val response = awaitCall(call)

            // The body is read and, if needed, decoded before any status check, so error handling
            // and deserialization both work on the same plain bytes.
            val byteArray = readResponseBody(response, request)
            handleResponse(request, response.code, byteArray)
            return serializer.deserialize(data = byteArray, klass = request.responseClass)
        } catch (e: SocketTimeoutException) {
            throw SDKProtocolException.transactionTimedOut(cause = e)
        } catch (e: IOException) {
            throw SDKRuntimeException("Request failed: ${e.message}.", cause = e)
        }
    }

    /**
     * Bridges OkHttp's callback into a suspend call: a response resumes normally, and an
     * IOException from onFailure is rethrown into execute.
     */
    private suspend fun awaitCall(call: Call): Response {
        return suspendCoroutine { continuation ->
            call.enqueue(object : Callback {
                override fun onResponse(call: Call, response: Response) {
                    continuation.resume(response)
                }

                override fun onFailure(call: Call, e: IOException) {
                    continuation.resumeWithException(e)
                }
            })
        }
    }

    @SuppressWarnings("MagicNumber")
    private fun <T : ThreeDSObject> handleResponse(
        request: SdkRequest<T>,
        code: Int,
        responseBody: ByteArray,
    ) {
        // The common path is a 2xx code whose body has no errorCode key; it returns without
        // throwing.
        if (code in 200..299 && !isErrorResponse(responseBody)) return

        val body = responseBody.toString(Charsets.UTF_8)
        // Reached for any non-2xx code, or a 2xx body carrying errorCode. For example, 404 throws
        // "Client error: <body>", 302 throws the redirection error, and 100 or 600 fall to the
        // unexpected case.
        throw when (code) {
            in 200..299 -> {
                if (request is SuccessOnlyModel) {
                    // Success-only requests accept any 2xx body.
                    return
                } else {
                    // The error body is parsed as ErrorMessage, and that object itself is what
                    // gets thrown.
                    serializer.deserialize(responseBody, ErrorMessage::class.java)
                }
            }
            in 300..399 -> SDKRuntimeException("Redirection is not allowed: $body")
            in 400..499 -> SDKRuntimeException("Client error: $body")
            in 500..599 -> SDKRuntimeException("Server error: $body")
            else -> SDKRuntimeException("Unexpected error: $body")
        }
    }

    companion object {
        @Throws(SDKRuntimeException::class)
        private fun readResponseBody(response: Response, request: SdkRequest<*>): ByteArray {
            // A missing body becomes an empty array, which deserialize later reports as no data.
            val content = response.body?.bytes() ?: ByteArray(0)

            val contentType = response.header("Content-Type")
            // The match is case-insensitive and can occur anywhere in the header, so
            // "application/jose;charset=UTF-8" qualifies; the request then has to decode the
            // payload itself.
            if (contentType?.contains("jose", ignoreCase = true) == true) {
                val decoder = request as? JoseDecoder
                    ?: throw SDKRuntimeException("${request::class.java.simpleName} must implement JoseDecoder.")
                return decoder.decodeJose(content.toString(Charsets.UTF_8)).toByteArray()
            }

            return content
        }
    }

    private fun isErrorResponse(responseBody: ByteArray): Boolean {
        // Checking if the response body contains errorCode, if it exist,
        // then this is an error response instead.
        return try {
            serializer
                .deserializeMap(responseBody)
                .containsKey("errorCode")
        } catch (e: Exception) {
            // An empty body, or one that is not a JSON object, counts as non-error here and is
            // left for deserialize to reject.
            false
        }
    }
}
