package co.solvilix.android.threeds.data

import android.os.Parcel
import android.os.Parcelable

import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoDeserializer
import co.solvilix.android.threeds.data.serialization.ChallengeSelectInfoSerializer

import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize

/**
 * ChallengeSelectInfo Object.
 *
 * @property label  The label parameter contains text describing a challenge that the Issuer can support. It is included within
 *                  the challengeSelectInfo parameter in the ARes message.
 * @property value  The value parameter contains the value related to that label, that is returned in challengeDataEntry of the CReq message
 */
@JsonDeserialize(using = ChallengeSelectInfoDeserializer::class)
@JsonSerialize(using = ChallengeSelectInfoSerializer::class)
data class ChallengeSelectInfo(
    val label: String,
    val value: String
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Write order must match the read order in createFromParcel: label first, then value.
        parcel.writeString(label)
        parcel.writeString(value)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable framework looks
         * up by reflection.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ChallengeSelectInfo> = Creator()
    }

    class Creator : Parcelable.Creator<ChallengeSelectInfo> {
        /**
         * Both reads use !! because writeToParcel only ever writes the two non-null properties; a
         * parcel from elsewhere holding a null string throws here.
         */
        override fun createFromParcel(parcel: Parcel): ChallengeSelectInfo {
            return ChallengeSelectInfo(
                label = parcel.readString()!!,
                value = parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChallengeSelectInfo?> {
            return arrayOfNulls(size)
        }
    }
}
