package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeCompletionIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Whether the challenge is completed (challengeCompletionInd of the CRes): Y or N.
 */
@JsonDeserialize(using = ChallengeCompletionIndicatorDeserializer::class)
enum class ChallengeCompletionIndicator(@JsonValue val value: String) {
    CHALLENGE_COMPLETED("Y"),
    CHALLENGE_NOT_COMPLETED("N")
}
