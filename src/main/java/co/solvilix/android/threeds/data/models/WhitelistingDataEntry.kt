package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * The cardholder's whitelisting choice (whitelistingDataEntry of the CReq): Y or N.
 */
enum class WhitelistingDataEntry(@JsonValue val value: String) {
    CONFIRMED("Y"),
    NOT_CONFIRMED("N")
}
