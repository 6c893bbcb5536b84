/*
 * Tests the protocol rules below the UI directly. CRes maps are written as JSON bytes and fed to
 * the SDK's deserializer. ChallengeHandler checks ids and versions, and AcsMessageCipher runs on a
 * real channel opened at the server stub this class owns. The cres builder starts from a valid
 * text CRes with fresh ids, and each case overrides fields or removes them with null. verdict
 * reduces each outcome to the code and detail of the refusal. Channel posts an AReq over HTTP and
 * builds ChallengeInformation from the ARes, so the cipher, its counters and the signed-content
 * check run as they do in the SDK.
 */
package co.solvilix.android.threeds.challenge

import app.challenge.ui.ChallengeHandler
import app.channel.AcsMessageCipher
import app.threeds.JsonSerializer
import app.threeds.ThreeDSClient
import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.fasterxml.jackson.databind.ObjectMapper
import com.nimbusds.jose.util.Base64URL
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import stubs.threeds.StubTls
import stubs.threeds.ThreeDSServerStub
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.UUID

/** The rules the challenge flow rests on: CRes parsing and validation, the channel's counters, the JWS check. */
class ChallengeRulesTest {
    private val mapper = ObjectMapper()
    /**
     * JUnit makes a new instance for each test, so every test gets its own three ids.
     */
    private val ids = listOf("threeDSServerTransID", "acsTransID", "sdkTransID").associateWith { UUID.randomUUID().toString() }

    /**
     * The linked map keeps field order. The ids are put after the defaults and the overrides go
     * last, so a case can replace or drop an id too. A null removes the key, so the field is
     * absent rather than JSON null.
     */
    private fun cres(vararg fields: Pair<String, Any?>): Map<String, Any?> = linkedMapOf<String, Any?>(
        "messageType" to "CRes", "messageVersion" to "2.1.0", "acsCounterAtoS" to "000", "challengeCompletionInd" to "N",
        "acsUiType" to "01", "challengeInfoHeader" to "Confirm", "challengeInfoText" to "Enter the code.",
        "challengeInfoLabel" to "Code", "submitAuthenticationLabel" to "Submit"
    ).apply { putAll(ids); fields.forEach { (k, v) -> if (v == null) remove(k) else put(k, v) } }

    /**
     * The map is written to bytes first, so the SDK's deserializer sees the same input it would
     * get from the wire.
     */
    private fun parse(json: Map<String, Any?>) =
        JsonSerializer.Factory.create().deserialize(mapper.writeValueAsBytes(json), ChallengeResponse::class.java)

    /** "errorCode errorDetail" of the refusal, or "ok". */
    private fun verdict(json: Map<String, Any?>) = try {
        // Any exception other than SDKProtocolException escapes and fails the test, so only
        // protocol refusals become verdicts.
        parse(json); "ok"
    } catch (e: SDKProtocolException) {
        "${e.errorCode.value} ${e.errorDetail}"
    }

    @Test
    fun deserializersAndAnnotationsRefuseMissingOrInvalidFields() {
        // A missing field gives 201 and a present but invalid one gives 203, while an unknown
        // indicator value or a wrong messageType gives 101. An empty acsUiType counts as missing,
        // but an empty submitAuthenticationLabel counts as invalid. Eleven extensions exceed the
        // list cap, and an unrecognised critical extension gives 202.
        val cases = mapOf(
            cres() to "ok",
            cres("challengeCompletionInd" to null) to "201 challengeCompletionInd is missing.",
            cres("challengeCompletionInd" to "X") to "203 challengeCompletionInd invalid data element is detected.",
            cres("acsUiType" to "") to "201 acsUiType is missing.",
            cres("acsUiType" to "07") to "203 acsUiType invalid data element is detected.",
            cres("challengeInfoTextIndicator" to "Z") to "101 Invalid challengeInfoTextIndicator.",
            cres("messageType" to "CReq") to "101 Invalid messageType.",
            cres("sdkTransID" to "not-a-uuid") to "203 sdkTransID invalid data element is detected.",
            cres("challengeInfoHeader" to "x".repeat(46)) to "203 challengeInfoHeader invalid data element is detected.",
            cres("submitAuthenticationLabel" to "") to "203 submitAuthenticationLabel invalid data element is detected.",
            cres("messageExtension" to List(11) { mapOf("id" to "$it") }) to "203 messageExtension invalid data element is detected.",
            cres("messageExtension" to listOf(mapOf("id" to "x", "criticalityIndicator" to true))) to
                "202 ID of critical Message Extension was not recognised."
        )
        // mapOf keeps insertion order, so values and keys line up, and comparing whole lists shows
        // every mismatching case in one failure.
        assertEquals(cases.values.toList(), cases.keys.map(::verdict))
        // Empty input is refused with 101, and this check reads errorDescription rather than
        // errorDetail.
        assertEquals("101 No data from receiving message.", try {
            JsonSerializer.Factory.create().deserialize(ByteArray(0), ChallengeResponse::class.java); "ok"
        } catch (e: SDKProtocolException) { "${e.errorCode.value} ${e.errorDescription}" })
    }

    @Test
    fun conditionalRulesFollowTheUiTypeAndCompletion() {
        val select = listOf(mapOf("1" to "One"), mapOf("2" to "Two"))
        // Required fields follow acsUiType and completion. 03 needs select info, 04 needs
        // oobContinueLabel in place of the removed labels, and 05 needs acsHTML but may drop
        // header and label. A completed CRes without a UI type needs transStatus. A blank
        // challengeInfoText counts as missing, but a blank resendInformationLabel counts as
        // invalid.
        val cases = mapOf(
            cres("acsUiType" to null) to "201 acsUiType is missing.",
            cres("challengeInfoLabel" to null) to "201 challengeInfoLabel is missing.",
            cres("challengeInfoText" to " ") to "201 challengeInfoText is missing.",
            cres("resendInformationLabel" to " ") to "203 resendInformationLabel invalid data element is detected.",
            cres("acsUiType" to "03") to "201 challengeSelectInfoList is missing.",
            cres("acsUiType" to "03", "challengeSelectInfo" to select) to "ok",
            cres("acsUiType" to "04", "challengeInfoLabel" to null, "submitAuthenticationLabel" to null) to "201 oobContinueLabel is missing.",
            cres("acsUiType" to "05") to "201 acsHTML is missing.",
            cres("acsUiType" to "05", "acsHTML" to "PGh0bWw-", "challengeInfoHeader" to null, "challengeInfoLabel" to null) to "ok",
            cres("challengeCompletionInd" to "Y", "acsUiType" to null) to "201 transStatus is missing.",
            cres("challengeCompletionInd" to "Y", "acsUiType" to null, "transStatus" to "Y") to "ok"
        )
        assertEquals(cases.values.toList(), cases.keys.map(::verdict))
    }

    @Test
    fun handlerRefusesOtherTransactionIdsAndVersions() {
        val channel = Channel()
        // The handler gets the channel's cipher and info, so the ids it expects are the channel's.
        val handler = ChallengeHandler(channel.cipher, channel.info, ThreeDSClient(http))
        // own is a valid CRes with the channel's three ids, and it must pass before the altered
        // copies are tried.
        val own = parse(cres()).copy(threeDSServerTransID = channel.info.threeDSServerTransactionID,
            acsTransID = channel.info.acsTransactionID, sdkTransID = channel.info.sdkTransID)
        handler.validateChallengeResponse(own)
        val refusals = listOf(own.copy(sdkTransID = UUID.randomUUID().toString()), own.copy(messageVersion = "2.2.0"))
            .map { assertThrows(SDKProtocolException::class.java) { handler.validateChallengeResponse(it) }.errorCode.value }
        // A foreign sdkTransID gives 301, and a messageVersion other than the channel's gives 102.
        assertEquals(listOf("301", "102"), refusals)
    }

    @Test
    fun cipherRefusesReplayedAndOutOfOrderMessages() {
        val channel = Channel()
        // Two CReqs are posted before either answer is read, so the ACS numbers its answers 000
        // and 001.
        val first = channel.post(ChallengeParameters(channel.info))
        val second = channel.post(ChallengeParameters(channel.info).copy(resendChallenge = ResendChallenge.RESEND))

        // The cipher expects 000 first, so the second answer is refused with 302. The failed read
        // does not move the counter, which is why the first answer then passes. A replay of the
        // first is refused, and the second now passes with 001.
        val outOfOrder = assertThrows(SDKProtocolException::class.java) { channel.cipher.parseJson(second) }
        assertEquals("302", outOfOrder.errorCode.value)
        assertEquals("000", channel.cipher.parseJson(first).getString("acsCounterAtoS"))
        assertEquals("302", assertThrows(SDKProtocolException::class.java) { channel.cipher.parseJson(first) }.errorCode.value)
        assertEquals("001", channel.cipher.parseJson(second).getString("acsCounterAtoS"))
    }

    @Test
    fun tamperedSignedContentIsRefused() {
        val info = Channel().info
        val parts = info.acsSignedContent.split('.')
        // Changes one path in the JWS payload while keeping the original header and signature, so
        // the signature no longer matches and building the cipher throws.
        val payload = Base64URL(parts[1]).decodeToString().replace("/acs/", "/evil/")
        val tampered = info.copy(acsSignedContent = listOf(parts[0], Base64URL.encode(payload).toString(), parts[2]).joinToString("."))
        assertThrows(SDKRuntimeException::class.java) { AcsMessageCipher(tampered, Channel.keys) }
    }

    /** A challenge opened at the ACS stand-in with the SDK's own channel, as ThreeDSController hands it to the activity. */
    private class Channel {
        val info: ChallengeInformation
        val cipher: AcsMessageCipher

        init {
            // The AReq carries fresh ids, a timeout of 5 and the shared key pair's public part as
            // sdkEphemPubKey, and the device info carries only DV.
            val areq = mapOf("sdkAppID" to UUID.randomUUID().toString(), "sdkTransID" to UUID.randomUUID().toString(),
                "sdkMaxTimeout" to 5, "sdkEphemPubKey" to EncryptionUtils.parseECPublicKeyToEphemPubKey(keys.public as ECPublicKey))
            val answer = ObjectMapper().readTree(call(stub.authorizeUrl("challenge"), "application/json",
                ObjectMapper().writeValueAsString(mapOf("areq" to areq, "device_info" to mapOf("DV" to "1.4")))))
            val ares = answer["ares"]
            info = ChallengeInformation(ares["threeDSServerTransID"].asText(), ares["acsTransID"].asText(),
                ares["acsSignedContent"].asText(), ares["sdkTransID"].asText(), null, ares["messageVersion"].asText(),
                answer["areq"]["sdkReferenceNumber"].asText())
            // The cipher uses the same key pair whose public part went into the AReq, so its keys
            // agree with the ACS's.
            cipher = AcsMessageCipher(info, keys)
        }

        /** Encrypts the CReq with the SDK's channel and returns the ACS's JWE answer, undecrypted. */
        fun post(parameters: ChallengeParameters) = call(cipher.acsUrl, "application/jose", cipher.encrypt(parameters))

        companion object {
            // The companion holds one key pair for all channels, so the tampering test can build a
            // cipher for another channel's info with matching keys.
            val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()!!
        }
    }

    companion object {
        /**
         * This class makes its own stub and closes it after all its tests have run.
         */
        private val stub = ThreeDSServerStub()
        /**
         * The client trusts the stub's TLS through StubTls's socket factory and trust manager.
         */
        private val http = OkHttpClient.Builder().sslSocketFactory(StubTls.sslSocketFactory, StubTls.trustManager).build()

        /**
         * Posts synchronously and returns the body as text whatever the status code, so an error
         * answer reaches the caller as text.
         */
        private fun call(url: String, type: String, body: String) =
            http.newCall(Request.Builder().url(url).post(body.toRequestBody(type.toMediaType())).build()).execute().body!!.string()

        @AfterClass @JvmStatic
        fun close() = stub.close()
    }
}
