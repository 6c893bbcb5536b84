/*
 * Holds the body of a 3-D Secure authentication request, which Jackson writes as the areq block,
 * the device info map and a fixed device_type, leaving out the ignored message fields.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.MessageType
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonProperty

data class AuthenticationParameters(
    @JsonProperty("areq") val areq: AReq,
    @JsonProperty("device_info") val deviceInfo: Map<String, Any>
) : ThreeDSParameters, ThreeDSObject {

    @JsonIgnore
    override val messageVersion: String = ""
    @JsonIgnore
    override val messageType: MessageType = MessageType.AUTHENTICATION_REQUEST

    /**
     * Declared in the class body rather than the constructor, so it stays out of equals and copy,
     * and it is always serialized as "Android".
     */
    @JsonProperty("device_type")
    val deviceType: String = "Android"

    /**
     * Every field is nullable and defaults to null, so a partly filled request can still be built.
     */
    data class AReq(
        val sdkAppID: String? = null,
        val sdkEphemPubKey: EphemPubKey? = null,
        val sdkTransID: String? = null,
        val sdkMaxTimeout: Int? = null
    )
}
