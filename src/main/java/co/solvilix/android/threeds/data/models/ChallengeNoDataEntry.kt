package co.solvilix.android.threeds.data.models

import com.fasterxml.jackson.annotation.JsonValue

/**
 * Sent as challengeNoEntry Y when the cardholder submitted no data.
 */
enum class ChallengeNoDataEntry(@JsonValue val value: String) {
    /**
     * A single constant, so the only value this can write is Y.
     */
    NO_DATA_ENTRY("Y")
}
