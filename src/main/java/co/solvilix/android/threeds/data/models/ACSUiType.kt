package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ACSUiTypeDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * UI type the ACS presents (acsUiType): 01 text, 02 single select, 03 multi select, 04 out of band, 05 HTML.
 */
@JsonDeserialize(using = ACSUiTypeDeserializer::class)
enum class ACSUiType(@JsonValue val value: String) {
    /**
     * The wire strings keep the leading zero. Writing uses value; reading goes through
     * ACSUiTypeDeserializer.
     */
    TEXT("01"),
    SINGLE_SELECT("02"),
    MULTI_SELECT("03"),
    OOB("04"),
    HTML("05")
}
