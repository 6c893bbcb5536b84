/*
 * A Robolectric test drives a checkout activity that builds the SDK in onCreate and acts as its
 * listener, then runs three authorizations one after another. Each listener callback pushes a line
 * onto the activity's queue, and the test thread takes one line after each call. This pairs every
 * URL with its event across the SDK's thread. The host key store and TLS are set up before the
 * stub starts and before the activity creates ThreeDS.
 */
package co.solvilix.android.threeds

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.events.CompletionEvent
import com.fasterxml.jackson.databind.ObjectMapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.host.AndroidKeyStoreStandIn
import stubs.threeds.StubTls
import stubs.threeds.ThreeDSServerStub
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * An app's checkout screen sets the SDK config, creates ThreeDS and authorizes against the 3DS-server
 * stand-in (success, failed, challenge_v1); prints each listener event, cleans up and prints the AReq
 * the stand-in received (shortened).
 */
@RunWith(RobolectricTestRunner::class)
class ThreeDSAuthorizeExample {
    class CheckoutActivity : AppCompatActivity(), ThreeDSListener {
        lateinit var threeDS: ThreeDS
        /**
         * A blocking queue hands the lines from the callback thread to the test thread.
         */
        val events = LinkedBlockingQueue<String>()

        override fun onCreate(savedInstanceState: Bundle?) {
            // AppCompatActivity needs an AppCompat theme, and it has to be set before
            // super.onCreate inflates anything.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_DarkActionBar)
            super.onCreate(savedInstanceState)
            // The config is initialized before ThreeDS is constructed on the next line.
            ThreeDSConfig.initialize(ThreeDSConfig.Builder().timeout(5).build())
            threeDS = ThreeDS(this)
            threeDS.setThreeDSListener(this)
        }

        // called from the SDK's background thread
        override fun onCompleted(completionEvent: CompletionEvent) {
            events += "onCompleted($completionEvent), transStatus ${completionEvent.transactionStatus.value}"
        }
        override fun onFailure(error: Throwable) { events += "onFailure($error)" }
        override fun onUnsupported() { events += "onUnsupported()" }
    }

    @Test
    fun run() {
        AndroidKeyStoreStandIn.install()
        StubTls.trustInJvm()
        ThreeDSServerStub().use { stub ->
            val activity = Robolectric.buildActivity(CheckoutActivity::class.java).setup().get()
            for (outcome in listOf("success", "failed", "challenge_v1")) {
                val url = stub.authorizeUrl(outcome)
                activity.threeDS.authorizeTransaction(url)
                // poll returns null after 15 s without an event, so a missing callback prints null
                // instead of hanging the test.
                println("authorizeTransaction($url)\n  -> ${activity.events.poll(15, TimeUnit.SECONDS)}")
            }
            activity.threeDS.cleanup()
            println("cleanup()")
            // first() throws if the stub recorded no authorize request. Reading the body as a
            // plain Map lets shorten walk it.
            val body = ObjectMapper().readValue(stub.authorizeRequests.first().json, Map::class.java)
            // A 30-character string prints as its first 24 characters plus "…". A 6-entry object
            // keeps 4 entries plus "…": "2 more". Nested objects are shortened the same way, and
            // lists pass through unchanged.
            println("AReq the stand-in received (shortened):\n" +
                ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(shorten(body)))
        }
    }

    /** Long strings cut to 24 characters, objects of more than 4 entries to their first 4. */
    private fun shorten(value: Any?): Any? = when (value) {
        is String -> if (value.length > 24) value.take(24) + "…" else value
        is Map<*, *> -> value.entries.take(4).associate { it.key.toString() to shorten(it.value) } +
            (if (value.size > 4) mapOf("…" to "${value.size - 4} more") else emptyMap())
        else -> value
    }
}
