/*
 * Drives the SDK against the shared server stub through ThreeDS, as an app does. It checks both
 * what reaches the recording listener and what the stub recorded. Each test starts from
 * SdkHarness.setUp, which resets the process-wide config and challenge receiver. Most tests build
 * ThreeDS through the harness, and two wire SdkManagerImpl by hand to reach its initialization
 * checks. The name passed to authorizeUrl picks the stub's outcome. The stub keeps every authorize
 * request, so the AReq and device data can be compared with the event the listener gets.
 */
package co.solvilix.android.threeds

import app.auth.ThreeDSController
import app.threeds.SdkManagerImpl
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKAlreadyInitializedException
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Set-up, frictionless authorization and cleanup against the 3DS-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ThreeDSAuthorizeTest {
    /**
     * A getter, so each use reads the harness's lazily made stub, whose first use also installs
     * the key store and TLS pieces.
     */
    private val stub get() = SdkHarness.stub

    @Before
    fun setUp() = SdkHarness.setUp()

    @Test
    fun secondInitializeOfOneManagerThrows() {
        val activity = SdkHarness.hostActivity()
        val manager = SdkManagerImpl()
        // Both ThreeDS instances share one manager, so the second construction initializes it
        // again and must throw.
        ThreeDS(activity, ThreeDSController(activity, manager), manager)
        assertThrows(SDKAlreadyInitializedException::class.java) {
            ThreeDS(activity, ThreeDSController(activity, manager), manager)
        }
    }

    @Test
    fun cleanupOrTransactionBeforeInitializeThrows() {
        val manager = SdkManagerImpl()
        // what ThreeDS.cleanup() checks first, and what authorizeTransaction() needs
        assertThrows(SDKNotInitializedException::class.java) { manager.checkInitialized(RuntimeEnvironment.getApplication()) }
        // createSession is refused as well on a manager that was never initialized.
        assertThrows(SDKNotInitializedException::class.java) { manager.createSession() }
    }

    @Test
    fun successCompletesWithTheAReqsSdkTransId() {
        // The timeout of 7 is set so it can be seen again as sdkMaxTimeout in the recorded AReq.
        SdkHarness.setUp(ThreeDSConfig.Builder().timeout(7).build())
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("success"))
        val event = listener.awaitEvent() as CompletionEvent
        val request = stub.authorizeRequests.last()
        // The completion event must carry the same sdkTransID that the AReq sent.
        assertEquals(request.areq["sdkTransID"], event.sdkTransactionID)
        assertEquals(TransactionStatus.AUTHENTICATED, event.transactionStatus)
        assertEquals(7, request.areq["sdkMaxTimeout"])
        // The device info posted with the AReq holds a DD map of data parameters and a DV string.
        val dd = request.deviceInfo["DD"] as Map<*, *>
        assertTrue(request.deviceInfo["DV"] is String)
        // one SDK app id in the AReq and in the device data
        assertEquals(request.areq["sdkAppID"], dd["C014"])
    }

    @Test
    fun failedReachesOnFailure() {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("failed"))
        assertEquals("Authentication failed.", (listener.awaitEvent() as SDKRuntimeException).message)
    }

    @Test
    fun challengeV1ReachesOnUnsupported() {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("challenge_v1"))
        // The challenge_v1 outcome ends in onUnsupported, not in a failure or a challenge launch.
        assertEquals(SdkHarness.UNSUPPORTED, listener.awaitEvent())
    }

    @Test
    fun httpErrorReachesOnFailure() {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("unknown"))
        val error = listener.awaitEvent() as SDKRuntimeException
        // startsWith, because the message may carry more text after the stub's own wording.
        assertTrue(error.message, error.message.startsWith("Client error: Unknown outcome unknown."))
    }

    @Test
    fun cleanupDeletesTheEphemeralKey() {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        // Each call waits for the completion before it reads the last recorded AReq, so the three
        // transactions never overlap.
        fun authorize(): Map<String, Any?> {
            threeDS.authorizeTransaction(stub.authorizeUrl("success"))
            assertTrue(listener.awaitEvent() is CompletionEvent)
            return stub.authorizeRequests.last().areq
        }
        val first = authorize()
        val second = authorize()
        threeDS.cleanup()
        val third = authorize()
        // Transactions before cleanup share one ephemeral public key, and after cleanup a new key
        // is used. The SDK app id survives cleanup, and each transaction gets a new sdkTransID.
        assertEquals(first["sdkEphemPubKey"], second["sdkEphemPubKey"])
        assertNotEquals(second["sdkEphemPubKey"], third["sdkEphemPubKey"])
        assertEquals(first["sdkAppID"], third["sdkAppID"])
        assertNotEquals(second["sdkTransID"], third["sdkTransID"])
    }
}
