package co.solvilix.android.threeds

import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.challenge.ui.ChallengeFragment
import co.solvilix.android.threeds.challenge.ChallengeActivity
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.events.CompletionEvent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.host.AndroidKeyStoreStandIn
import stubs.threeds.StubTls
import stubs.threeds.ThreeDSServerStub
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Shared Robolectric harness for SDK tests: the host pieces Robolectric lacks, one 3DS-server stand-in,
 * a host activity, ThreeDS made as an app makes it, a recording listener and a challenge launcher.
 * Call [setUp] first in each test (a @Before), then [newThreeDS].
 */
object SdkHarness {
    /** One stand-in per sandbox class loader (Robolectric reuses the sandbox, so in effect one per JVM). */
    val stub: ThreeDSServerStub by lazy {
        installHost
        ThreeDSServerStub()
    }

    /**
     * A lazy Unit, so the install runs once however many tests or calls reach it.
     */
    private val installHost: Unit by lazy {
        AndroidKeyStoreStandIn.install()
        StubTls.trustInJvm()
    }

    /** Installs the host stand-ins and resets the process-wide config and challenge receiver. */
    fun setUp(config: ThreeDSConfig = ThreeDSConfig.Builder().build()) {
        installHost
        ThreeDSConfig.initialize(config)
        // The receiver is static, so a previous test's value would otherwise remain and get this
        // test's results.
        ChallengeActivity.challengeStatusReceiver = null
    }

    /** A started AppCompatActivity with an AppCompat theme, standing in for the app's screen. */
    fun hostActivity(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar) }
        .setup().get()

    /** ThreeDS made through its public constructor, with a [RecordingListener] set. */
    fun newThreeDS(activity: AppCompatActivity = hostActivity()): Pair<ThreeDS, RecordingListener> {
        val listener = RecordingListener()
        return ThreeDS(activity).apply { setThreeDSListener(listener) } to listener
    }

    /** Keeps every listener call; the SDK calls it from a background thread. */
    class RecordingListener : ThreeDSListener {
        /**
         * A blocking queue, because events arrive off the main thread while the test polls.
         */
        val events = LinkedBlockingQueue<Any>()

        override fun onCompleted(completionEvent: CompletionEvent) { events += completionEvent }
        override fun onFailure(error: Throwable) { events += error }
        override fun onUnsupported() { events += UNSUPPORTED }

        /** The next event: a CompletionEvent, a Throwable or [UNSUPPORTED]. Idles the main looper while waiting. */
        fun awaitEvent(timeout: Duration = Duration.ofSeconds(15)): Any {
            val deadline = System.nanoTime() + timeout.toNanos()
            while (System.nanoTime() < deadline) {
                // Idle before each poll so the main-thread work that leads to the callback can
                // run.
                shadowOf(Looper.getMainLooper()).idle()
                // Short polls keep the main looper turning; one long poll would stall the flow it
                // waits on.
                events.poll(20, TimeUnit.MILLISECONDS)?.let { return it }
            }
            throw AssertionError("No listener event within $timeout.")
        }
    }

    const val UNSUPPORTED = "onUnsupported"

    /** Waits for the intent the SDK starts for ChallengeActivity after authorize with a challenge URL. */
    fun awaitChallengeIntent(timeout: Duration = Duration.ofSeconds(15)): Intent {
        val deadline = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity consumes each intent, so intents for other activities are
            // dropped while searching.
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
                ?.takeIf { it.component?.className == ChallengeActivity::class.java.name }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("ChallengeActivity was not started within $timeout.")
    }

    /**
     * Launches ChallengeActivity with the SDK's intent and advances the main looper clock (past the
     * processing screen's minimum time) until a challenge fragment is shown.
     */
    fun launchChallenge(intent: Intent = awaitChallengeIntent(), timeout: Duration = Duration.ofSeconds(15)): ChallengeActivity {
        val activity = Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
        awaitFragment(activity, timeout = timeout)
        return activity
    }

    /** Idles the main looper in 100 ms steps until a challenge fragment other than [previous] is shown; returns it. */
    fun awaitFragment(activity: ChallengeActivity, previous: ChallengeFragment? = null, timeout: Duration = Duration.ofSeconds(15)): ChallengeFragment {
        val deadline = System.nanoTime() + timeout.toNanos()
        while (System.nanoTime() < deadline) {
            // idleFor advances the fake clock, so delayed posts such as the processing screen's
            // minimum time fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.supportFragmentManager.executePendingTransactions()
            // An identity check, so the still-attached previous fragment is not returned again.
            activity.supportFragmentManager.fragments.filterIsInstance<ChallengeFragment>().firstOrNull { it !== previous }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("No challenge fragment within $timeout.")
    }
}
