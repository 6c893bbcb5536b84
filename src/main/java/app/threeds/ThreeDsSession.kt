package app.threeds

import android.app.Activity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.parameters.AuthenticationParameters

/**
 * One 3DS transaction: build authentication parameters, run the challenge, then close to release
 * resources.
 */
internal interface ThreeDsSession {
    fun createAuthenticationParameters(): AuthenticationParameters

    /**
     * Starts the challenge flow by launching [ChallengeActivity] from the currently displayed [Activity].
     *
     * @param currentActivity the currently displayed Activity.
     * @param challengeParameters the parameter for challenge handling.
     * @param challengeStatusReceiver the callback for challenge completion event.
     */
    fun startChallenge(
        currentActivity: Activity,
        challengeParameters: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver
    )

    /**
     * Call once the transaction ends; it deletes the ephemeral key.
     */
    fun close()
}
