/*
 * Carries the identifiers and signed content of a challenge as a Parcelable, so it can be passed
 * between Android components. The Parcel constructor reads the seven strings back in exactly the
 * order that writeToParcel writes them.
 */
package co.solvilix.android.threeds.data.models

import android.os.Parcel
import android.os.Parcelable

data class ChallengeInformation(
    val threeDSServerTransactionID: String,
    val acsTransactionID: String,
    val acsSignedContent: String,
    val sdkTransID: String,
    val threeDSRequestorAppURL: String?,
    val messageVersion: String,
    val sdkReferenceNumber: String
) : Parcelable {

    /**
     * Reads must follow the write order. Only threeDSRequestorAppURL may be null; a null for any
     * other field makes its !! throw.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(threeDSServerTransactionID)
            writeString(acsTransactionID)
            writeString(acsSignedContent)
            writeString(sdkTransID)
            writeString(threeDSRequestorAppURL)
            writeString(messageVersion)
            writeString(sdkReferenceNumber)
        }
    }

    override fun describeContents() = 0

    /**
     * Android looks up the companion named CREATOR to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<ChallengeInformation> {
        override fun createFromParcel(parcel: Parcel) = ChallengeInformation(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ChallengeInformation>(size)
    }
}
