/*
 * Has one callback for each way a challenge ends.
 */
package co.solvilix.android.threeds.core

import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent

/**
 * Callback for the outcome of a challenge started with ThreeDsSession.startChallenge.
 */
interface ChallengeStatusReceiver {
    fun completed(completionEvent: CompletionEvent)
    fun cancelled()
    /**
     * Error-message time-outs reach the receiver here or through runtimeError, never through
     * protocolError.
     */
    fun timedout()
    fun protocolError(protocolErrorEvent: ProtocolErrorEvent)
    fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent)
}
