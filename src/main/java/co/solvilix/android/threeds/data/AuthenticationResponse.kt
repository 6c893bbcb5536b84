package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

import com.fasterxml.jackson.annotation.JsonProperty

/**
 * AuthenticationResponse.
 *
 * @property status A status for AReq/ARes request
 * @property areq   AReq data if its [status] is [AuthenticationStatus.CHALLENGE] or [AuthenticationStatus.CHALLENGE_V1]
 * @property ares   ARes data if its [status] is [AuthenticationStatus.SUCCESS] or [AuthenticationStatus.FAILED]
 */
data class AuthenticationResponse(
    val status: AuthenticationStatus,
    val areq: AReq?,
    val ares: ARes?
) : ThreeDSObject {
    /**
     * Fixed for every instance, so it is not part of the constructor and does not take part in
     * data class equality.
     */
    override val messageType = MessageType.AUTHENTICATION_RESPONSE
    /**
     * Left empty because this object is built locally to wrap the AReq/ARes outcome and carries no
     * protocol version of its own.
     */
    override val messageVersion = ""

    /**
     * AuthenticationStatus
     *
     * @property value  A value of authentication status
     */
    enum class AuthenticationStatus(val value: String) {
        /**
         * The JSON names must stay equal to each value string, or serialized text and the value
         * property would disagree for the same status.
         */
        @JsonProperty("success") SUCCESS("success"),
        @JsonProperty("failed") FAILED("failed"),
        /**
         * Lowercase snake_case names are what Jackson matches when reading a status, so renaming
         * an entry alone does not change the wire format.
         */
        @JsonProperty("challenge_v1") CHALLENGE_V1("challenge_v1"),
        @JsonProperty("challenge") CHALLENGE("challenge");
    }

    /**
     * AReq
     *
     * @property sdkReferenceNumber The Reference Number (SDK_REF_NUM) of the Mastercard™ 3DS Software Development Kit (SDK)
     */
    data class AReq(
        val sdkReferenceNumber: String
    )

    /**
     * ARes
     *
     * @property messageVersion             A protocol version parameter
     * @property threeDSServerTransID       Universally unique transaction identifier assigned by the 3DS Server to identify a single transaction
     * @property acsTransID                 Universally unique transaction identifier assigned by the ACS to identify a single transaction
     * @property sdkTransID                 Universally unique transaction identifier assigned by the 3DS SDK to identify a single transaction
     * @property acsSignedContent           A JSON Web Signature (p 3.4) in Compact Serialization format that combines
     *                                      the Static ACSAppKey Information and Ephemeral ACS Information into a single object.
     *                                      When creating the JWS object, the ACS should use ASCII encoding for the payload
     *                                      and a UTF-8 encoding for the JWS
     */
    data class ARes(
        val messageVersion: String,
        val threeDSServerTransID: String,
        val acsTransID: String,
        val sdkTransID: String,
        val acsSignedContent: String? = null
    )
}
