package com.fenlenix.solvilix

import co.solvilix.android.api.Client
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.paymentapi.PaymentApiServer

/**
 * Starts the payment API stand-in and a Capacitor bridge with SolvilixPlugin, makes the web app's
 * calls through the bridge and prints each reply sent back to JavaScript.
 */
@RunWith(RobolectricTestRunner::class)
class SolvilixPluginExample {
    @Test
    fun run() {
        PaymentApiServer("pkey_test_example").use { api ->
            System.setProperty(Client.BASE_URL_PROPERTY, api.url)
            val bridge = PluginBridge()
            // toString(2) indents the reply by 2, and the replace shifts every reply line under
            // the arrow.
            fun call(method: String, options: JSONObject) =
                println("Solvilix.$method($options)\n  -> ${bridge.call(method, options).toString(2).replace("\n", "\n  ")}")
            val card = JSONObject().put("name", "Jo Tan").put("number", "4242424242424242")
                .put("expiration_month", 12).put("expiration_year", 2030).put("security_code", "123")

            call("setPublicKey", JSONObject().put("publicKey", "pkey_test_example"))
            call("createToken", card)
            // Copies through a JSON round trip leave card unchanged for the next call.
            call("createToken", JSONObject(card.toString()).apply { remove("security_code") })
            call("createToken", JSONObject(card.toString()).put("number", "4242424242424241"))
            // 15000 is in the smallest unit, so 150.00 SGD.
            call("createSource", JSONObject().put("type", "paynow").put("currency", "SGD").put("amount", 15000))
        }
    }
}
