/*
 * Models the fields of a 3-D Secure challenge request and offers two ways to build one. The
 * primary constructor takes every field, and the optional ones default to null. The secondary
 * constructor builds the first request from a ChallengeInformation by copying the message version,
 * the three transaction IDs and the requestor app URL. Because this is a data class, copy() can
 * make a later request that keeps those IDs and changes only the entry or cancel fields.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.ThreeDSParameters
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ChallengeWindowSize
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry

/**
 * messageType and messageVersion override members of ThreeDSParameters or ThreeDSObject. The
 * primary constructor still accepts any MessageType, so only the secondary constructor fixes it to
 * CHALLENGE_REQUEST. Compared with the primary defaults, the secondary constructor differs only in
 * sdkCounterStoA = "000" and challengeNoEntry = NO_DATA_ENTRY, and every other optional field
 * stays null.
 */
data class ChallengeParameters(
    override val messageType: MessageType = MessageType.CHALLENGE_REQUEST, // Fixed value
    override val messageVersion: String,
    val threeDSServerTransID: String,
    val acsTransID: String,
    val sdkTransID: String,
    val sdkCounterStoA: String, // Set to “000”
    val threeDSRequestorAppURL: String? = null,
    val challengeCancel: ChallengeCancelSource? = null, // Cancellation indicator
    val challengeDataEntry: String? = null,
    val challengeHTMLDataEntry: String? = null,
    val challengeNoEntry: ChallengeNoDataEntry? = null,
    val challengeWindowSize: ChallengeWindowSize? = null,
    val messageExtension: String? = null,
    val oobContinue: Boolean? = null,
    val resendChallenge: ResendChallenge? = null, // Resend challenge
    val whitelistingDataEntry: WhitelistingDataEntry? = null,
    val submitAuthenticationLabel: String? = null,
    val whitelistingInfoText: String? = null,
    val whyInfoLabel: String? = null,
    val whyInfoText: String? = null,
) : ThreeDSParameters, ThreeDSObject {
    // Secondary constructor to initialize from ChallengeInformation
    constructor(challengeInfo: ChallengeInformation) : this(
        messageType = MessageType.CHALLENGE_REQUEST, // Fixed value
        messageVersion = challengeInfo.messageVersion,
        threeDSServerTransID = challengeInfo.threeDSServerTransactionID,
        acsTransID = challengeInfo.acsTransactionID,
        sdkTransID = challengeInfo.sdkTransID,
        sdkCounterStoA = "000",
        threeDSRequestorAppURL = challengeInfo.threeDSRequestorAppURL,
        challengeCancel = null,
        challengeDataEntry = null,
        challengeHTMLDataEntry = null,
        challengeNoEntry = ChallengeNoDataEntry.NO_DATA_ENTRY,
        challengeWindowSize = null,
        messageExtension = null,
        oobContinue = null,
        resendChallenge = null,
        whitelistingDataEntry = null,
        submitAuthenticationLabel = null,
        whitelistingInfoText = null,
        whyInfoLabel = null,
        whyInfoText = null
    )
}
