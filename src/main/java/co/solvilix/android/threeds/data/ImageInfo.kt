package co.solvilix.android.threeds.data

import android.os.Parcel
import android.os.Parcelable

/**
 * ImageInfo object.
 *
 * @property medium     URL of 3DS Requestor Application Provider Identifiable Information
 * @property high       URL of 3DS Requestor Application Provider Identifiable Information
 * @property extraHigh  URL of 3DS Requestor Application Provider Identifiable Information
 */
data class ImageInfo(
    val medium: String? = null,
    val high: String? = null,
    val extraHigh: String? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Order here must match createFromParcel; every field may be null, and writeString keeps
        // that null for readString to return.
        parcel.writeString(medium)
        parcel.writeString(high)
        parcel.writeString(extraHigh)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ImageInfo> = Creator()
    }

    class Creator : Parcelable.Creator<ImageInfo> {
        override fun createFromParcel(parcel: Parcel): ImageInfo {
            // No null assertions because each field is optional; a missing size comes back as
            // null, as it was written.
            return ImageInfo(
                medium = parcel.readString(),
                high = parcel.readString(),
                extraHigh = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<ImageInfo?> {
            return arrayOfNulls(size)
        }
    }
}
