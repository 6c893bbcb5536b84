package co.solvilix.android.threeds

import co.solvilix.android.threeds.events.CompletionEvent

/**
 * Receives the outcome of [ThreeDS.authorizeTransaction]; set it with [ThreeDS.setThreeDSListener].
 */
interface ThreeDSListener {
    /** The transaction ended with a transStatus (frictionless or after a challenge). */
    fun onCompleted(completionEvent: CompletionEvent)

    /**
     * The transaction failed: an SDKRuntimeException (failed authorization, transport error,
     * cancel, time-out), a ProtocolErrorEvent (error message from the ACS) or a RuntimeErrorEvent.
     */
    fun onFailure(error: Throwable)

    /** The 3DS server asked for a challenge of a version this SDK does not support (challenge_v1). */
    fun onUnsupported()
}
