package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Type of a 3-D Secure 2 message (messageType).
 */
enum class MessageType(@JsonValue val value: String) {
    AUTHENTICATION_REQUEST("AReq"),
    AUTHENTICATION_RESPONSE("ARes"),
    CHALLENGE_REQUEST("CReq"),
    CHALLENGE_RESPONSE("CRes"),
    ERROR("Erro")
}
