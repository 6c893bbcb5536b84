package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ChallengeInfoTextIndicatorDeserializer
import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * Whether the challenge info text is shown with its indicator (challengeInfoTextIndicator of the CRes): Y or N.
 */
@JsonDeserialize(using = ChallengeInfoTextIndicatorDeserializer::class)
enum class ChallengeInfoTextIndicator(@JsonValue val value: String) {
    /**
     * Reading uses the custom deserializer. The rules test expects another letter to be refused as
     * 101, not 203.
     */
    DISPLAY("Y"),
    DO_NOT_DISPLAY("N")
}
