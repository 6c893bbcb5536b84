/*
 * Runs whole challenges end to end. ThreeDS authorizes against the server stub with a challenge
 * outcome, the harness catches the intent the SDK starts, and Robolectric launches
 * ChallengeActivity from that intent. Tests then check the screens, the CReqs and Error messages
 * the stub recorded, and the listener's events. Each run is keyed by the acsTransID from the
 * intent's challenge parameters, which filters out what other tests left in the shared stub.
 * Because the SDK works on background threads, tests idle the main looper and sleep briefly in
 * turns until a condition holds or 15 seconds pass.
 */
package co.solvilix.android.threeds.challenge

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.challenge.ui.ChallengeViewModel
import app.challenge.ui.TextInputFragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.SdkHarness
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.ThreeDSComponent
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Challenge, cancel and errors as an app starts them, ThreeDS -> ChallengeActivity -> the ACS stand-in -> the listener. */
@RunWith(RobolectricTestRunner::class)
class ChallengeFlowTest {
    private val stub get() = SdkHarness.stub

    @Before
    fun setUp() = SdkHarness.setUp()

    /**
     * The controller is kept so tests can drive lifecycle steps, and activity is a getter that
     * always asks the controller for its current instance.
     */
    private class Run(val controller: ActivityController<ChallengeActivity>, val listener: SdkHarness.RecordingListener, val acsTransID: String) {
        val activity: ChallengeActivity get() = controller.get()
    }

    /**
     * query is passed through to authorizeUrl, so a test can ask the stub for a fault such as a
     * wrong acsTransID.
     */
    private fun challenge(query: String? = null): Run {
        val (threeDS, listener) = SdkHarness.newThreeDS()
        threeDS.authorizeTransaction(stub.authorizeUrl("challenge", query))
        val intent = SdkHarness.awaitChallengeIntent()
        // The acsTransID read here is the key for every request and error lookup of this run.
        val info = intent.getParcelableExtra<ChallengeInformation>(ChallengeActivity.EXTRA_CHALLENGE_PARAMETERS)!!
        // setup runs create, start, resume and visible, so the processing dialog is already
        // showing when the test looks.
        return Run(Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup(), listener, info.acsTransactionID)
    }

    /**
     * Filters the shared stub's recordings down to this run's transaction.
     */
    private fun requests(run: Run) = stub.challengeRequests.filter { it["acsTransID"] == run.acsTransID }
    private fun errors(run: Run) = stub.errorMessages.filter { it["acsTransID"] == run.acsTransID }
    private fun ChallengeActivity.text(id: Int): TextView = findViewById(id)!!

    @Test
    fun textChallengeResendsAndCompletesWithTheCode() {
        val run = challenge()
        assertEquals("Secure Checkout", run.activity.title)
        // The processing dialog is up before the first CRes has been handled.
        assertTrue(ShadowDialog.getLatestDialog() is ProgressView && ShadowDialog.getLatestDialog().isShowing)

        // awaitFragment advances the looper clock past the processing screen's minimum time before
        // the text screen can appear.
        val first = SdkHarness.awaitFragment(run.activity) as TextInputFragment
        assertEquals("Confirm your payment", run.activity.text(R.id.challenge_info_header_text).text)
        assertTrue(run.activity.text(R.id.challenge_info_description_text).text.contains("one-time code"))
        assertEquals("One-time code", run.activity.text(R.id.challenge_info_label_text).text)
        assertEquals("Submit", run.activity.text(R.id.submit_authentication_button).text)
        assertEquals("Send a new code", run.activity.text(R.id.resend_info_button).text)
        assertEquals(View.VISIBLE, run.activity.text(R.id.resend_info_button).visibility)
        val why = run.activity.text(R.id.why_info_text)
        assertEquals("Why am I asked this?", run.activity.text(R.id.why_info_label_text).text)
        assertEquals(View.GONE, why.visibility)
        // Both the why and expandable sections start collapsed, and one click on each label opens
        // its text.
        run.activity.text(R.id.why_info_label_text).performClick()
        run.activity.text(R.id.expandable_info_label_text).performClick()
        assertEquals(View.VISIBLE, why.visibility)
        assertEquals(View.VISIBLE, run.activity.text(R.id.expandable_info_text).visibility)
        assertEquals("Call your bank if you did not start this payment.", run.activity.text(R.id.expandable_info_text).text)

        // Resend sends a CReq with resendChallenge Y and replaces the fragment, which is why
        // awaitFragment is given first as the previous one.
        run.activity.text(R.id.resend_info_button).performClick()
        assertTrue(SdkHarness.awaitFragment(run.activity, first) is TextInputFragment)
        assertEquals("Y", requests(run).last()["resendChallenge"])
        assertTrue(run.activity.text(R.id.challenge_info_description_text).text.startsWith("We sent you a new code."))
        // The new description carries a six-digit code, and it is read from the screen, so the
        // test needs nothing from the stub to know it.
        val newCode = code(run.activity)

        (run.activity.findViewById<ViewGroup>(R.id.challenge_data_entry_container)!!.getChildAt(0) as EditText).setText(newCode)
        run.activity.text(R.id.submit_authentication_button).performClick()
        val event = run.listener.awaitEvent() as CompletionEvent
        assertEquals(TransactionStatus.AUTHENTICATED, event.transactionStatus)
        assertEquals(newCode, requests(run).last()["challengeDataEntry"])
        // The first challenge, the resend and the submit carry 000, 001 and 002, so sdkCounterStoA
        // starts at zero and rises by one per CReq.
        assertEquals(listOf("000", "001", "002"), requests(run).map { it["sdkCounterStoA"] })
        idleUntil { run.activity.isFinishing }
    }

    /**
     * The !! fails the test when no six digits are shown.
     */
    private fun code(activity: ChallengeActivity) =
        Regex("\\d{6}").find(activity.text(R.id.challenge_info_description_text).text)!!.value

    @Test
    fun toolbarCancelSendsACancelCReq() {
        val run = challenge()
        SdkHarness.awaitFragment(run.activity)
        // clickMenuItem returns whether the activity handled the cancel item.
        assertTrue(shadowOf(run.activity).clickMenuItem(R.id.cancel_menu))
        val failure = run.listener.awaitEvent() as Throwable
        // The cancel reaches the listener as a failure, and the last CReq carries challengeCancel
        // 01.
        assertEquals("Authentication was cancelled.", failure.message)
        assertEquals("01", requests(run).last()["challengeCancel"])
        idleUntil { run.activity.isFinishing }
    }

    @Test
    fun ruleBreakingCResIsAnsweredWithAnErrorMessage() {
        // The fault makes the stub answer with a wrong acsTransID. The SDK reports a
        // ProtocolErrorEvent and sends the ACS one Error message with code 301 and component C.
        val run = challenge("fault=wrong:acsTransID")
        val failure = run.listener.awaitEvent() as ProtocolErrorEvent
        assertEquals(ErrorCode.TransactionIdNotRecognised, failure.errorMessage.errorCode)
        assertEquals(listOf("301"), errors(run).map { it["errorCode"] })
        assertEquals("C", errors(run).single()["errorComponent"])
        idleUntil { run.activity.isFinishing }
    }

    @Test
    fun acsErrorMessageReachesTheListener() {
        // With this fault the ACS answers with an Error message, and it reaches the listener with
        // the ACS as its component.
        val run = challenge("fault=erro")
        val failure = run.listener.awaitEvent() as ProtocolErrorEvent
        assertEquals(ErrorCode.TransientSystemFailure, failure.errorMessage.errorCode)
        assertEquals(ThreeDSComponent.ACS, failure.errorMessage.errorComponent)
        idleUntil { run.activity.isFinishing }
    }

    @Test
    fun timeoutIsReportedAndSentAsError402() {
        // A timeout of 0 leaves no time for the cardholder, so the run ends as timed out.
        SdkHarness.setUp(ThreeDSConfig.Builder().timeout(0).build())
        val run = challenge()
        val failure = run.listener.awaitEvent() as Throwable
        assertEquals("Authentication was timed out.", failure.message)
        idleUntil { run.activity.isFinishing }
        // Only after the activity finishes is the stub checked for exactly one Error message, with
        // code 402.
        assertEquals(listOf("402"), errors(run).map { it["errorCode"] })
    }

    @Test
    fun leavingWhileARequestIsInFlightReportsNothing() {
        // Only lifecycle steps run here, so the main looper has not yet delivered the first CRes.
        val run = challenge()
        // Destroyed before the main looper runs again, so the first CReq's answer comes back to a cleared view model.
        run.controller.pause().stop().destroy()
        // Waits until the first CReq reached the stub, then idles two seconds of looper time in
        // steps so any late answer could arrive.
        idleUntil { requests(run).isNotEmpty() }
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        // The queue is read directly instead of through awaitEvent, since no event is expected at
        // all.
        assertEquals(emptyList<Any>(), run.listener.events.toList())
    }

    @Test
    fun recreatedWhileTheProcessingScreenWaitsShowsTheScreenAgain() {
        val run = challenge()
        // The first CRes arrives within the processing screen's minimum time, so its screen waits on a delayed dismissal.
        val viewModel = ViewModelProvider(run.activity)[ChallengeViewModel::class.java]
        // Waits until the view model has posted its first event, then recreates the activity while
        // that screen waits.
        idleUntil { viewModel.events.value != null }
        run.controller.recreate()
        // The recreated activity shows the text fragment again, so the pending event survives
        // recreation.
        assertTrue(SdkHarness.awaitFragment(run.activity) is TextInputFragment)
    }

    /**
     * The condition is tested before each step, so a condition that already holds returns at once.
     * The assertion fails the test once 15 seconds have passed.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (!condition()) {
            assertTrue("condition not met in time", System.nanoTime() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }
}
