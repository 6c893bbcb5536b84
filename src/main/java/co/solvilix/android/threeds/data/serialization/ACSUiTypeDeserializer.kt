/*
 * Reads acsUiType as a decimal string and maps codes 1 to 5 to ACSUiType entries; every other
 * input throws SDKProtocolException.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/** An internal deserializer for [ACSUiType]. */
internal class ACSUiTypeDeserializer : JsonDeserializer<ACSUiType?>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ACSUiType {
        // textValue gives null for a non-string node, so a JSON number such as 1 becomes an empty
        // string here and is reported as missing.
        val acsUiTypeValue = p?.codec?.readTree<JsonNode>(p)?.textValue().orEmpty()
        if (acsUiTypeValue.isBlank()) throw SDKProtocolException.dataMissing("acsUiType")

        // toInt does not trim, so " 2" is reported as invalid format, while "02" maps to
        // SINGLE_SELECT.
        val rawAcsUiType = try {
            acsUiTypeValue.toInt()
        } catch (ex: NumberFormatException) {
            throw SDKProtocolException.invalidFormat("acsUiType", ex)
        }
        // For example, 85 gives the DS-reserved message, while 0, negative numbers and values of
        // 100 or more reach the last branch.
        return when (rawAcsUiType) {
            1 -> ACSUiType.TEXT
            2 -> ACSUiType.SINGLE_SELECT
            3 -> ACSUiType.MULTI_SELECT
            4 -> ACSUiType.OOB
            5 -> ACSUiType.HTML
            in 6..79 -> throw SDKProtocolException.invalidFormat("acsUiType")
                .copy(message = "acsUiType value was reserved for EMVCo future use.")
            in 80..99 -> throw SDKProtocolException.invalidFormat("acsUiType")
                .copy(message = "acsUiType value was reserved for DS use.")
            else -> throw SDKProtocolException.invalidFormat("acsUiType")
                .copy(message = "acsUiType was invalided from receiving message.")
        }
    }
}
