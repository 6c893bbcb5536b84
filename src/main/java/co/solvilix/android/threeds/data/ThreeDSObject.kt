package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.data.models.MessageType

/**
 * A 3-D Secure 2 message, known by its type and protocol version.
 */
interface ThreeDSObject {
    val messageType: MessageType
    /**
     * A dotted protocol version string, such as "2.1.0".
     */
    val messageVersion: String
}
