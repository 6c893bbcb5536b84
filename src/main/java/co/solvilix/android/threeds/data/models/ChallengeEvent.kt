package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.ChallengeResponse

/**
 * ChallengeEvent represents the events related to 3DS challenges.
 *
 * @property eventType The type of the event, represented by a [ChallengeEventType] enum.
 * @property challengeResponse The response from the challenge, encapsulated in a [ChallengeResponse] object.
 */
data class ChallengeEvent(
    val eventType: ChallengeEventType,
    val challengeResponse: ChallengeResponse
)
