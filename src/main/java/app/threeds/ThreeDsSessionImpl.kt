/*
 * Represents one 3DS transaction session. It builds the authentication parameters from the app ID,
 * the ephemeral public key, a per-session transaction ID and collected device data. It hands a
 * challenge off to ChallengeActivity, and on close it deletes the ephemeral key.
 */
package app.threeds

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.channel.toEphemPubKey
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.DeviceInfoAggregator
import co.solvilix.android.threeds.core.SdkAppIdManager
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.AuthenticationParameters
import java.util.UUID
import kotlinx.coroutines.cancel

internal class ThreeDsSessionImpl @JvmOverloads constructor(
    context: Context,
    private val sdkAppId: String = SdkAppIdManager(context).sdkAppId,
    private val deviceInfoAggregator: DeviceInfoAggregator = DeviceInfoAggregator(context)
) : ThreeDsSession {
    /**
     * Created on first use and then fixed, so repeated calls on one session send the same
     * sdkTransID.
     */
    private val transactionId: String by lazy { UUID.randomUUID().toString() }

    override fun createAuthenticationParameters(): AuthenticationParameters {
        val sdkEphemPubKey = SDKEphemeralKeyProvider.sdkEphemPubKey ?: throw SDKRuntimeException(
            "SdkEphemPubKey can not retrieve."
        )

        val aReq = AuthenticationParameters.AReq(
            sdkAppID = sdkAppId,
            sdkEphemPubKey = sdkEphemPubKey.toEphemPubKey(),
            sdkTransID = transactionId,
            sdkMaxTimeout = ThreeDSConfig.default.sdkMaximumTimeoutMins
        )
        val serializer = JsonSerializer.Factory.create()

        // Device information arrives as a JSON string and is parsed into a map; text that is not a
        // JSON object makes deserializeMap throw SDKProtocolException.
        val deviceData = serializer.deserializeMap(
            deviceInfoAggregator.collectDeviceInformation().toByteArray()
        )
        return AuthenticationParameters(
            areq = aReq,
            deviceInfo = deviceData
        )
    }

    override fun close() {
        SDKEphemeralKeyProvider.deleteKey()

        // An IllegalStateException from cancelling is swallowed, so close still completes after
        // the key has been deleted.
        try {
            CoroutineScopeHolder().scope.cancel()
        } catch (e: IllegalStateException) {
            // Ignored when the scope cannot be cancelled.
        }
    }

    override fun startChallenge(
        currentActivity: Activity,
        challengeParameters: ChallengeInformation,
        challengeStatusReceiver: ChallengeStatusReceiver
    ) {
        // The receiver is handed over through this static field rather than the Intent, and it is
        // set before startActivity so it is in place when the activity launches.
        ChallengeActivity.challengeStatusReceiver = challengeStatusReceiver

        val challengeActivityIntent = Intent(currentActivity, ChallengeActivity::class.java).apply {
            putExtra(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS, challengeParameters)
        }
        currentActivity.startActivity(challengeActivityIntent)
    }
}
