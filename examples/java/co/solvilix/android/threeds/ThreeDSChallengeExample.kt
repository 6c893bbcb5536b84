package co.solvilix.android.threeds

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import co.solvilix.android.threeds.challenge.ChallengeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.host.AndroidKeyStoreStandIn
import stubs.threeds.StubTls
import stubs.threeds.ThreeDSServerStub
import java.time.Duration

/**
 * The authorize example's checkout screen authorizes against the 3DS-server stand-in, which asks for a text challenge:
 * the SDK opens its challenge screen, the cardholder reads it, enters the one-time code the ACS told
 * them and submits; prints the screen and the listener's completion event.
 */
@RunWith(RobolectricTestRunner::class)
class ThreeDSChallengeExample {
    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        StubTls.trustInJvm()
        ThreeDSServerStub().use { stub ->
            val checkout = Robolectric.buildActivity(ThreeDSAuthorizeExample.CheckoutActivity::class.java).setup().get()
            // ui=01 asks for a text challenge, the same code as ACSUiType.TEXT.
            val url = stub.authorizeUrl("challenge", "ui=01")
            checkout.threeDS.authorizeTransaction(url)
            println("authorizeTransaction($url)")

            // The SDK starts the challenge screen off the main thread. Robolectric only records
            // the intent, so this waits for it.
            val intent = awaitMain { shadowOf(checkout).nextStartedActivity }
            // Robolectric does not launch started activities, so the screen is built here from the
            // recorded intent.
            val challenge = Robolectric.buildActivity(ChallengeActivity::class.java, intent).setup().get()
            fun text(id: Int) = challenge.findViewById<TextView>(id)!!
            // The entry field appears only after the processing screen, as the first child of the
            // container.
            val input = awaitMain { challenge.findViewById<ViewGroup>(R.id.challenge_data_entry_container)?.getChildAt(0) as? EditText }
            println("Challenge screen \"${challenge.title}\":")
            for (id in listOf(R.id.challenge_info_header_text, R.id.challenge_info_description_text, R.id.challenge_info_label_text,
                    R.id.submit_authentication_button, R.id.resend_info_button, R.id.why_info_label_text, R.id.expandable_info_label_text)) {
                println("  ${challenge.resources.getResourceEntryName(id)}: ${text(id).text}")
            }

            // The code is the first six-digit run in the description. The !! fails if none is
            // shown.
            val code = Regex("\\d{6}").find(text(R.id.challenge_info_description_text).text)!!.value
            input.setText(code)
            text(R.id.submit_authentication_button).performClick()
            println("Entered $code and pressed ${text(R.id.submit_authentication_button).text}")
            println("  -> ${awaitMain { checkout.events.poll() }}")
            // takeIf turns false into null, so awaitMain keeps waiting until the screen is
            // finishing.
            println("Challenge screen finished: ${awaitMain { challenge.isFinishing.takeIf { it } }}")
        }
    }

    /** Advances the main looper clock in 100 ms steps (the processing screen stays up at least 2 s) until [value] gives non-null. */
    private fun <T : Any> awaitMain(value: () -> T?): T {
        val deadline = System.nanoTime() + Duration.ofSeconds(15).toNanos()
        while (System.nanoTime() < deadline) {
            // idleFor advances the virtual clock and runs the tasks that fall due. The sleep gives
            // SDK threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Nothing came within 15 s.")
    }
}
