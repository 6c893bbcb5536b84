package com.fenlenix.solvilix

import co.solvilix.android.api.Client
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.paymentapi.PaymentApiServer

@RunWith(RobolectricTestRunner::class)
class SolvilixPluginTest {
    private val api = PaymentApiServer(KEY)
    private lateinit var bridge: PluginBridge

    @Before
    fun setUp() {
        // The base URL property is set before the bridge, and with it the plugin, is created.
        System.setProperty(Client.BASE_URL_PROPERTY, api.url)
        bridge = PluginBridge()
    }

    @After
    fun tearDown() = api.close()

    private fun card(number: String = "4242424242424242") = JSONObject().put("name", "Jo Tan").put("number", number)
        .put("expiration_month", 12).put("expiration_year", 2099).put("security_code", "123")

    private fun resolved(method: String, options: JSONObject): JSONObject =
        bridge.call(method, options).also { assertEquals(it.toString(), true, it.getBoolean("success")) }.optJSONObject("data") ?: JSONObject()

    private fun rejection(method: String, options: JSONObject): String =
        bridge.call(method, options).also { assertFalse(it.getBoolean("success")) }.getJSONObject("error").getString("message")

    private fun setKey() = resolved("setPublicKey", JSONObject().put("publicKey", KEY))

    @Test
    fun emptyPublicKeyClearsTheClient() {
        setKey()
        // An empty key is accepted, and afterwards calls that need a client are rejected as if no
        // key had been set.
        resolved("setPublicKey", JSONObject().put("publicKey", ""))
        assertEquals("Public Key was not set.", rejection("createToken", card()))
    }

    @Test
    fun createTokenResolvesTheTokenWithItsCard() {
        setKey()
        // Spaces in the card number are accepted, and the card's brand and last four digits come
        // back in the token.
        val token = resolved("createToken", card("5555 5555 5555 4444"))
        assertEquals("token", token.getString("object"))
        assertEquals("MasterCard", token.getJSONObject("card").getString("brand"))
        assertEquals("4444", token.getJSONObject("card").getString("last_digits"))
    }

    @Test
    fun createSourceResolvesThePayNowSource() {
        setKey()
        val source = resolved("createSource", JSONObject().put("type", "paynow").put("currency", "SGD").put("amount", 15000))
        assertEquals(listOf(15000L, "SGD", "PayNow", "qr"), listOf(source.getLong("amount"), source.getString("currency"),
            source.getString("type"), source.getJSONObject("scannable_code").getString("type")))
        // Above 2^24 smallest units, where a float would round the amount.
        assertEquals(16777217L, resolved("createSource", JSONObject().put("type", "paynow").put("currency", "SGD")
            .put("amount", 16777217)).getLong("amount"))
    }

    @Test
    fun createTokenRejectsTheFirstMissingField() {
        setKey()
        // The year is removed and the month is given as a string, yet the month is the field
        // named. So a string month counts as missing, and the month is checked before the year.
        val card = card().apply { remove("expiration_year"); put("expiration_month", "12") }
        assertEquals("expiration_month must be provided.", rejection("createToken", card))
    }

    @Test
    fun apiErrorMessageBecomesTheRejection() {
        setKey()
        // This number fails the server's check, and the server's error message becomes the
        // rejection message unchanged.
        assertEquals("number is invalid", rejection("createToken", card("4242424242424241")))
    }

    private companion object {
        const val KEY = "pkey_test_plugin"
    }
}
