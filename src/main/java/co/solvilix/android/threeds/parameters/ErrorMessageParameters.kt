package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.events.ErrorMessage

/**
 * ErrorMessageParameters this is an ErrorMessage in the EMVCo specification and it is used to send information
 *   about Invalid messages received via the 3DS SDK
 *
 * @property threeDSServerTransID The 3DS Server-generated Transaction ID to identify the Transaction within the 3DS System
 * @property acsTransID The ACS-generated Transaction ID to identify the Transaction within the 3DS System
 * @property dsTransID The 3DS Directory Server-generated Transaction ID to identify the Transaction within the 3DS System.
 * @property sdkTransID The SDK Server-generated Transaction ID to identify the Transaction within the 3DS System
 * @property messageType The `messageType` parameter identifies the type of this message, `ERROR` by default
 * @property messageVersion The `messageVersion` parameter identifies the protocol version of the message
 * @property errorCode The `errorCode` parameter identifies the error code if the field is in error
 * @property errorMessageType The type of the message in which the error was identified
 * @property errorComponent The `errorComponent` parameter identifies the component/SDK, Directory Server or ACS if the field is in error
 * @property errorDescription The `errorDescription` parameter describes if there is an error on the field
 * @property errorDetail Data element failing the validation
 * @constructor Constructs an ErrorMessageParameters instance providing the challenge and the error or protocol exception
 */
data class ErrorMessageParameters(
    override val messageType: MessageType = MessageType.ERROR,
    override val messageVersion: String,
    val threeDSServerTransID: String? = null,
    val dsTransID: String? = null,
    val acsTransID: String? = null,
    val sdkTransID: String? = null,
    val errorCode: ErrorCode? = null,
    val errorMessageType: MessageType? = null,
    val errorComponent: ThreeDSComponent? = null,
    val errorDescription: String? = null,
    val errorDetail: String? = null
) : ThreeDSObject,
    ThreeDSParameters {

    /**
     * Builds the error reply from an ErrorMessage raised while handling a challenge. Transaction
     * IDs and messageVersion are copied from challengeInfo, while dsTransID is never set here and
     * stays null. errorMessageType is always CHALLENGE_RESPONSE and errorComponent always
     * THREE_DS_SDK, so the report blames the response received, with the SDK as the side that
     * found the fault.
     */
    constructor(
        challengeInfo: ChallengeInformation,
        error: ErrorMessage
    ) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = error.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = error.errorDescription,
        errorDetail = error.errorDetail
    )

    /**
     * Same mapping as the ErrorMessage constructor, but code, description and detail come from an
     * SDKProtocolException. Both constructors must stay in step: a change to the IDs or fixed
     * fields in one needs the same change in the other, or the two paths will report the same
     * failure differently. messageType keeps its ERROR default in both.
     */
    constructor(
        challengeInfo: ChallengeInformation,
        exception: SDKProtocolException
    ) : this(
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        errorCode = exception.errorCode,
        errorMessageType = MessageType.CHALLENGE_RESPONSE,
        errorComponent = ThreeDSComponent.THREE_DS_SDK,
        errorDescription = exception.errorDescription,
        errorDetail = exception.errorDetail
    )
}
