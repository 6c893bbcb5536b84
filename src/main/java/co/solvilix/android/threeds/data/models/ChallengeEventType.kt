package co.solvilix.android.threeds.data.models

/**
 * Kind of challenge request the view model sends: a challenge step or a cancel.
 */
enum class ChallengeEventType {
    /**
     * Picks which request to send and has no wire value of its own.
     */
    CHALLENGE,
    CANCEL
}
