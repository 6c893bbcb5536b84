/*
 * Exchanges messages with the ACS at the cipher's acsUrl and checks challenge responses against
 * the ChallengeInformation given at construction. Both send methods build a request through the
 * matching builder and return whatever client.send yields. Validation is a separate call that
 * sendChallengeRequest does not run itself.
 */
package app.challenge.ui

import app.channel.AcsMessageCipher
import app.threeds.ChallengeRequest
import app.threeds.ErrorMessageRequest
import app.threeds.ThreeDSClient
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters

internal class ChallengeHandler constructor(
    private val secureChannel: AcsMessageCipher,
    private val challengeInfo: ChallengeInformation,
    private val client: ThreeDSClient
) {
    @Throws(ErrorMessage::class, SDKProtocolException::class, SDKRuntimeException::class)
    suspend fun sendChallengeRequest(
        challengeParameters: ChallengeParameters
    ): ChallengeResponse {
        // The builder receives both the cipher and its acsUrl.
        val request = ChallengeRequest.ChallengeRequestBuilder(
            secureChannel = secureChannel,
            acsUrl = secureChannel.acsUrl,
            challengeParameters = challengeParameters
        ).build()
        return client.send(request)
    }

    @Throws(SDKProtocolException::class, SDKRuntimeException::class, ErrorMessage::class)
    suspend fun sendErrorMessage(
        errorMessageParameters: ErrorMessageParameters
    ): ErrorMessage {
        val request = ErrorMessageRequest.ErrorMessageRequestBuilder(
            secureChannel = secureChannel,
            acsUrl = secureChannel.acsUrl,
            errorMessageParameters = errorMessageParameters
        ).build()
        return client.send(request)
    }

    @Throws(SDKProtocolException::class)
    fun validateChallengeResponse(
        response: ChallengeResponse
    ) {
        // All three transaction IDs must match the stored challenge information. Any mismatch
        // throws the transaction-ID error before the version is checked, so a response with
        // matching IDs but messageVersion "2.1.0" against a stored "2.2.0" fails only at the check
        // below.
        if ((challengeInfo.threeDSServerTransactionID != response.threeDSServerTransID) ||
            (challengeInfo.acsTransactionID != response.acsTransID) ||
            (challengeInfo.sdkTransID != response.sdkTransID)
        ) {
            throw SDKProtocolException.transactionIdNotRecognised()
        }

        // Exact equality is required; there is no compatibility range between versions.
        if (challengeInfo.messageVersion != response.messageVersion) {
            throw SDKProtocolException.messageVersionNotSupport()
        }
    }
}
