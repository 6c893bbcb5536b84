/*
 * Describes a 3DS challenge request whose body is encrypted for the ACS. The constructor is
 * private, so instances come only from ChallengeRequestBuilder.build, which parses the ACS URL,
 * encrypts the challenge parameters with the AcsMessageCipher and wraps them in a JOSE-typed POST
 * body. The same cipher is kept in the request so decodeJose can decrypt the reply, and
 * responseClass has it read as ChallengeResponse.
 */
package app.threeds

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.parameters.ChallengeParameters
import app.channel.AcsMessageCipher
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Represents the 3DS Challenge request.
 *
 */
data class ChallengeRequest private constructor(override val method: HttpMethod = HttpMethod.POST,
                                           override val path: HttpUrl,
                                           private val contentType: MediaType,
                                           private val payload: RequestBody,
                                           private val responseType: Class<ChallengeResponse>,
                                           private val secureChannel: AcsMessageCipher):
    SdkRequest<ChallengeResponse>, JoseDecoder {
    override val requestBody: RequestBody
        get() = payload

    override val responseClass: Class<ChallengeResponse>
        get() = responseType

    override fun buildRequest(): Request = super.buildRequest()

    override fun decodeJose(encryptedData: String): String = secureChannel.parseJson(encryptedData).toString()

    class ChallengeRequestBuilder(private val secureChannel: AcsMessageCipher,
                                  private val acsUrl: String,
                                  private val challengeParameters: ChallengeParameters) {

        fun build(): ChallengeRequest {
            // Parsed before encryption, so an invalid acsUrl makes toHttpUrl throw
            // IllegalArgumentException and nothing gets encrypted.
            val url = acsUrl.toHttpUrl()
            val contentType = SdkRequest.joseMediaType
            val payload = RequestBody.create(contentType, secureChannel.encrypt(challengeParameters))
            val responseType = ChallengeResponse::class.java
            // method is not passed and takes its POST default.
            return ChallengeRequest(path = url, contentType = contentType, payload = payload,
                responseType = responseType, secureChannel = secureChannel)
        }
    }
}
