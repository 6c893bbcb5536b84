/*
 * Maps the JSON challengeCompletionInd string to ChallengeCompletionIndicator, accepting only "Y"
 * or "N" and throwing SDKProtocolException otherwise.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ChallengeCompletionIndicatorDeserializer : JsonDeserializer<ChallengeCompletionIndicator?>() {

    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeCompletionIndicator {
        // A non-string node such as true yields null from textValue and so falls into the
        // data-missing case below.
        val value = p?.codec?.readTree<JsonNode?>(p)?.textValue().orEmpty()
        if (value.isBlank()) throw SDKProtocolException.dataMissing("challengeCompletionInd")
        // Matching is case-sensitive, so "y" is rejected as invalid format, with the offending
        // value in the wrapped exception's message.
        return when (value) {
            "Y" -> ChallengeCompletionIndicator.CHALLENGE_COMPLETED
            "N" -> ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED
            else -> throw SDKProtocolException.invalidFormat(
                "challengeCompletionInd",
                IllegalArgumentException("Unexpected $value value.")
            )
        }
    }
}
