package co.solvilix.android.threeds.data

import android.os.Parcel
import android.os.Parcelable

import co.solvilix.android.threeds.data.conditional.ChallengeResponseConditional
import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.validation.Equal
import co.solvilix.android.threeds.data.validation.MaxItem
import co.solvilix.android.threeds.data.validation.MaxLength
import co.solvilix.android.threeds.data.validation.NotEmpty
import co.solvilix.android.threeds.data.validation.UUID

import com.fasterxml.jackson.annotation.JsonProperty

import java.util.ArrayList

/**
 * @property threeDSServerTransID Universally Unique Transaction identifier assigned by the 3DS Server to uniquely identify a transaction
 * @property acsCounterAtoS Counter of the messages sent from the ACS to the SDK.
 * @property acsHTML Contains the ACS UI HTML that is to be loaded into an iFrame within the 3DS Requestor Environment that hosts the the ACS UI for authenticating the Cardholder.
 * @property acsHTMLRefresh Contains the ACS UI HTML that is to be loaded onto a 3DS SDK to replace the entire page from a CRes message.
 * @property acsUiType Indicates the UI type that the ACS will be presenting to the consumer.
 * @property challengeAddInfo Contains text provided by the ACS to be displayed in the Requestor’s SDK.
 * @property challengeCompletionInd This field indicates whether the transaction was challenged.
 * @property challengeInfoHeader Contains text to be displayed as a header within the ACS UI.
 * @property challengeInfoLabel Contains text to be used as a field label for challenge text entry.
 * @property challengeInfoText Contains text provided by the ACS/Issuer to be displayed to the Cardholder.
 * @property challengeInfoTextIndicator Indicates when the Challenge Info Text message content needs to be displayed.
 * @property challengeSelectInfoList List of Challenge Select Information objects
 * @property expandInfoLabel Contains ACS UI text to be displayed for an expandable section.
 * @property expandInfoText Expandable text that can be displayed to the user when selected.
 * @property issuerImage Issuer Image that can be displayed within the challenge UI as part of the Challenge Message exchange
 * @property oobAppLabel This field contains the label for the button that needs to be displayed.
 * @property oobContinueLabel Label of the UI element used to continue an out-of-band challenge.
 * @property psImage Payment System Image that can be displayed within the challenge UI as part of the Challenge Message exchange.
 * @property resendInformationLabel This field contains the custom label for the button that needs to be displayed.
 * @property submitAuthenticationLabel When this field is present, it indicates to the SDK to hide the form submit button and present the label in the provided UI element.
 * @property whitelistingInfoText This field contains the information about Whitelisting.
 * @property transStatus Indicates whether a transaction qualifies as an authenticated transaction or account verification.
 * @property whyInfoLabel This field contains the label of the text related to the reason why the authentication is occurring.
 * @property whyInfoText This field contains the text related to the reason why the authentication is occurring.
 **/
@Conditional(ChallengeResponseConditional::class)
data class ChallengeResponse(
        @field:Equal("CRes")
        override val messageType: MessageType,
        @field:NotEmpty
        override val messageVersion: String,
        @field:UUID
        val threeDSServerTransID: String,
        @field:MaxLength(3)
        val acsCounterAtoS: String? = null,
        @field:UUID
        val acsTransID: String,
        @field:NotEmpty
        val acsHTML: String? = null,
        @field:NotEmpty
        val acsHTMLRefresh: String? = null,
        val acsUiType: ACSUiType? = null,
        val challengeAddInfo: String? = null,
        val challengeCompletionInd: ChallengeCompletionIndicator,
        @field:MaxLength(45)
        val challengeInfoHeader: String? = null,
        @field:MaxLength(45)
        val challengeInfoLabel: String? = null,
        @field:MaxLength(350)
        val challengeInfoText: String? = null,
        val challengeInfoTextIndicator: ChallengeInfoTextIndicator? = null,
        @JsonProperty("challengeSelectInfo")
        val challengeSelectInfoList: List<ChallengeSelectInfo>? = null,
        val expandInfoLabel: String? = null,
        val expandInfoText: String? = null,
        val issuerImage: ImageInfo? = null,
        @field:MaxItem(10)
        val messageExtension: List<MessageExtension>? = null,
        val oobAppURL: String? = null,
        @field:MaxLength(45)
        val oobAppLabel: String? = null,
        @field:MaxLength(45)
        @field:NotEmpty
        val oobContinueLabel: String? = null,
        val psImage: ImageInfo? = null,
        @field:MaxLength(45)
        val resendInformationLabel: String? = null,
        @field:UUID
        val sdkTransID: String,
        @field:NotEmpty
        val submitAuthenticationLabel: String? = null,
        @field:MaxLength(64)
        val whitelistingInfoText: String? = null,
        val transStatus: TransactionStatus? = null,
        @field:MaxLength(45)
        val whyInfoLabel: String? = null,
        @field:MaxLength(256)
        val whyInfoText: String? = null
) : ThreeDSObject, Parcelable {

    // No special objects such as file descriptors are written, so 0 is returned.
    override fun describeContents(): Int {
        return 0
    }

    // Fields are written in constructor-parameter order and createFromParcel reads them back in
    // exactly this sequence; adding, removing or reordering a write here without the matching read
    // shifts every later value and corrupts the object.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Enums are stored by name and restored with valueOf, so renaming an enum constant breaks
        // reading any parcel written with the old name.
        parcel.writeString(messageType.name)
        parcel.writeString(messageVersion)
        parcel.writeString(threeDSServerTransID)
        parcel.writeString(acsCounterAtoS)
        parcel.writeString(acsTransID)
        parcel.writeString(acsHTML)
        parcel.writeString(acsHTMLRefresh)
        // Nullable enums, lists and nested objects are prefixed with an int flag, 0 for null and 1
        // for present, because the value after it cannot encode its own absence; plain strings
        // need no flag since writeString already records null.
        if (acsUiType == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(acsUiType.name)
        }
        parcel.writeString(challengeAddInfo)
        // challengeCompletionInd is non-null and written without a flag; the reader calls valueOf
        // on it directly.
        parcel.writeString(challengeCompletionInd.name)
        parcel.writeString(challengeInfoHeader)
        parcel.writeString(challengeInfoLabel)
        parcel.writeString(challengeInfoText)
        if (challengeInfoTextIndicator == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(challengeInfoTextIndicator.name)
        }
        // A null list and an empty list stay distinct: null writes only flag 0, while an empty
        // list writes flag 1 followed by size 0.
        if (challengeSelectInfoList == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The element count comes before the elements so the reader knows how many nested
            // records to consume; for two entries the layout is 1, 2, entry one, entry two.
            parcel.writeInt(challengeSelectInfoList.size)
            challengeSelectInfoList.forEach {
                // Each element writes itself inline into the same parcel, so its own write and
                // read order must also stay matched for the outer sequence to line up.
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(expandInfoLabel)
        parcel.writeString(expandInfoText)
        if (issuerImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            issuerImage.writeToParcel(parcel, flags)
        }
        // messageExtension uses the same flag, size, elements layout as challengeSelectInfoList,
        // and its read side mirrors it.
        if (messageExtension == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(messageExtension.size)
            messageExtension.forEach {
                it.writeToParcel(parcel, flags)
            }
        }
        parcel.writeString(oobAppURL)
        parcel.writeString(oobAppLabel)
        parcel.writeString(oobContinueLabel)
        if (psImage == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            psImage.writeToParcel(parcel, flags)
        }
        parcel.writeString(resendInformationLabel)
        parcel.writeString(sdkTransID)
        parcel.writeString(submitAuthenticationLabel)
        parcel.writeString(whitelistingInfoText)
        if (transStatus == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(transStatus.name)
        }
        parcel.writeString(whyInfoLabel)
        parcel.writeString(whyInfoText)
    }

    class Creator : Parcelable.Creator<ChallengeResponse> {

        /**
         * Every argument is evaluated in source order, which is what makes this single expression
         * read the parcel in the same sequence writeToParcel wrote it.
         */
        @Suppress("ComplexMethod", "NestedBlockDepth")
        override fun createFromParcel(parcel: Parcel) = ChallengeResponse(
                messageType = MessageType.valueOf(parcel.readString()!!),
                messageVersion = parcel.readString()!!,
                threeDSServerTransID = parcel.readString()!!,
                acsCounterAtoS = parcel.readString(),
                acsTransID = parcel.readString()!!,
                acsHTML = parcel.readString(),
                acsHTMLRefresh = parcel.readString(),
                acsUiType = if (parcel.readInt() == 0) null else ACSUiType.valueOf(parcel.readString()!!),
                challengeAddInfo = parcel.readString(),
                challengeCompletionInd = ChallengeCompletionIndicator.valueOf(parcel.readString()!!),
                challengeInfoHeader = parcel.readString(),
                challengeInfoLabel = parcel.readString(),
                challengeInfoText = parcel.readString(),
                challengeInfoTextIndicator = if (parcel.readInt() == 0) null else ChallengeInfoTextIndicator.valueOf(parcel.readString()!!),
                challengeSelectInfoList = if (parcel.readInt() == 0) null else {
                    // The size must be read after the presence flag and before any element,
                    // matching the write side.
                    val size = parcel.readInt()
                    // The list is pre-sized to the count read from the parcel; the loop then reads
                    // exactly that many ChallengeSelectInfo records.
                    val list = ArrayList<ChallengeSelectInfo>(size)
                    (0 until size).forEach { _ ->
                        list.add(ChallengeSelectInfo.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                expandInfoLabel = parcel.readString(),
                expandInfoText = parcel.readString(),
                issuerImage = if (parcel.readInt() == 0) null else ImageInfo.CREATOR.createFromParcel(parcel),
                messageExtension = if (parcel.readInt() == 0) null else {
                    // Same layout as challengeSelectInfoList: flag, then count, then each
                    // MessageExtension in order.
                    val size = parcel.readInt()
                    val list = ArrayList<MessageExtension>(size)
                    (0 until size).forEach { _ ->
                        list.add(MessageExtension.CREATOR.createFromParcel(parcel))
                    }
                    list
                },
                oobAppURL = parcel.readString(),
                oobAppLabel = parcel.readString(),
                oobContinueLabel = parcel.readString(),
                psImage = if (parcel.readInt() == 0) null else ImageInfo.CREATOR.createFromParcel(parcel),
                resendInformationLabel = parcel.readString(),
                sdkTransID = parcel.readString()!!,
                submitAuthenticationLabel = parcel.readString(),
                whitelistingInfoText = parcel.readString(),
                transStatus = if (parcel.readInt() == 0) null else TransactionStatus.valueOf(parcel.readString()!!),
                whyInfoLabel = parcel.readString(),
                whyInfoText = parcel.readString()
        )

        /**
         * Android uses this to allocate typed arrays when unparcelling arrays of this type; slots
         * start as null.
         */
        override fun newArray(size: Int): Array<ChallengeResponse?> = arrayOfNulls(size)
    }

    // Android locates the creator through a static field named CREATOR; @JvmField exposes it as a
    // real static field rather than a getter on the companion.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeResponse> = Creator()
    }
}
