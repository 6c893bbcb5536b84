package co.solvilix.android.models

import com.fasterxml.jackson.annotation.JsonValue

/** Charge status of a token or source; [value] is the API's wire string. */
enum class ChargeStatus(@get:JsonValue val value: String) {
    /**
     * Serialised as value, for example Successful becomes "successful". A wire string not listed
     * here fails parsing of the whole model.
     */
    Unknown("unknown"),
    Pending("pending"),
    Successful("successful"),
    Failed("failed"),
    Reversed("reversed"),
    Expired("expired"),
}
