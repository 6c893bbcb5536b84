/*
 * Maps challengeInfoTextIndicator "Y" or "N" to display or do-not-display, and throws
 * SDKProtocolException for any other value.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ChallengeInfoTextIndicatorDeserializer : JsonDeserializer<ChallengeInfoTextIndicator?>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeInfoTextIndicator {
        val value = p?.codec?.readTree<JsonNode?>(p)?.textValue().orEmpty()
        // Unlike challengeCompletionInd, an absent, non-string or blank value is reported as
        // invalid format rather than as missing data.
        if (value.isBlank()) throw SDKProtocolException.invalidFormat("challengeInfoTextIndicator")
        // Any non-blank value other than the two exact strings, such as "y", is reported as an
        // invalid message.
        return when (value) {
            "Y" -> ChallengeInfoTextIndicator.DISPLAY
            "N" -> ChallengeInfoTextIndicator.DO_NOT_DISPLAY
            else -> throw SDKProtocolException.invalidMessage("challengeInfoTextIndicator")
        }
    }
}
