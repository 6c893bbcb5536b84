/*
 * Describes an error message sent to the ACS, built the same way as a challenge request: the
 * private constructor is reached only through ErrorMessageRequestBuilder.build, which encrypts the
 * ErrorMessageParameters with the AcsMessageCipher into a JOSE-typed POST body. The cipher is
 * retained for decodeJose, and responseClass names ErrorMessage as the type the reply is read as.
 */
package app.threeds

import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import app.channel.AcsMessageCipher
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

data class ErrorMessageRequest private constructor(override val method: HttpMethod = HttpMethod.POST,
                                              override val path: HttpUrl,
                                              private val contentType: MediaType,
                                              private val payload: RequestBody,
                                              private val responseType: Class<ErrorMessage>,
                                              private val secureChannel: AcsMessageCipher):
        SdkRequest<ErrorMessage>, JoseDecoder {
    override val requestBody: RequestBody
        get() = payload

    override val responseClass: Class<ErrorMessage>
        get() = responseType

    override fun buildRequest(): Request = super.buildRequest()

    override fun decodeJose(encryptedData: String): String = secureChannel.parseJson(encryptedData).toString()
    class ErrorMessageRequestBuilder(private val secureChannel: AcsMessageCipher,
                                  private val acsUrl: String,
                                  private val errorMessageParameters: ErrorMessageParameters) {

        fun build(): ErrorMessageRequest {
            // Parsed before encryption, so a malformed acsUrl makes toHttpUrl throw
            // IllegalArgumentException before any payload is produced.
            val url = acsUrl.toHttpUrl()
            val contentType = SdkRequest.joseMediaType
            // The toRequestBody extension pairs the ciphertext with the JOSE media type, as
            // RequestBody.create does in the challenge builder.
            val payload = secureChannel.encrypt(errorMessageParameters).toRequestBody(contentType)
            val responseType = ErrorMessage::class.java
            return ErrorMessageRequest(path = url, contentType = contentType, payload = payload,
                responseType = responseType, secureChannel = secureChannel)
        }
    }
}
