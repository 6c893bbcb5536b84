/*
 * Holds one message extension, with id and name annotated to at most 64 characters and the class
 * tied to MessageExtensionConditional, and makes it Parcelable. writeToParcel and the Parcel
 * constructor share one layout: id, name, a presence flag for data, then its size and key–value
 * pairs, then criticalityIndicator as an int.
 */
package co.solvilix.android.threeds.data.models

import android.os.Parcel
import android.os.Parcelable

import co.solvilix.android.threeds.data.conditional.Conditional
import co.solvilix.android.threeds.data.conditional.MessageExtensionConditional
import co.solvilix.android.threeds.data.validation.MaxLength

@Conditional(using = MessageExtensionConditional::class)
data class MessageExtension(
    @field:MaxLength(length = 64)
    val id: String? = null,
    @field:MaxLength(length = 64)
    val name: String? = null,
    val data: Map<String, Any?>? = null,
    val criticalityIndicator: Boolean = false
) : Parcelable {
    /**
     * The first readInt is the presence flag and the second is the size. An empty map is written
     * as 1 then 0 and comes back as an empty map, not null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            LinkedHashMap<String, Any?>(size).apply {
                repeat(size) {
                    // LinkedHashMap keeps the written entry order, and values are read with this
                    // class's loader.
                    put(parcel.readString()!!, parcel.readValue(MessageExtension::class.java.classLoader))
                }
            }
        },
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(name)
            if (data == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(data.size)
                data.entries.forEach {
                    parcel.writeString(it.key)
                    parcel.writeValue(it.value)
                }
            }
            parcel.writeInt(if (criticalityIndicator) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MessageExtension> {
        override fun createFromParcel(parcel: Parcel): MessageExtension {
            return MessageExtension(parcel)
        }

        override fun newArray(size: Int): Array<MessageExtension?> {
            return arrayOfNulls(size)
        }
    }
}
