package stubs.threeds

import app.channel.AcsMessageCipher
import app.threeds.ChallengeRequest
import app.threeds.ThreeDSClient
import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.fasterxml.jackson.databind.ObjectMapper
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.KeyPairGenerator
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.util.UUID

/**
 * The SDK's own channel (JWS check of the signed content, ECDH session key, both counters) against
 * the ACS stand-in: a text challenge completes with transStatus Y.
 */
class AcsChannelRoundTripTest {
    @Test
    fun textChallengeCompletesOverTheSdkChannel() = ThreeDSServerStub().use { stub ->
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val http = OkHttpClient.Builder().sslSocketFactory(StubTls.sslSocketFactory, StubTls.trustManager).build()
        val mapper = ObjectMapper()
        val sdkTransID = UUID.randomUUID().toString()
        val areq = mapOf("sdkAppID" to UUID.randomUUID().toString(), "sdkTransID" to sdkTransID, "sdkMaxTimeout" to 5,
            "sdkEphemPubKey" to EncryptionUtils.parseECPublicKeyToEphemPubKey(keys.public as ECPublicKey))
        val body = mapper.writeValueAsString(mapOf("areq" to areq, "device_info" to mapOf("DV" to "1.4")))
        val answer = http.newCall(Request.Builder().url(stub.authorizeUrl("challenge"))
            .post(body.toRequestBody("application/json".toMediaType())).build()).execute().use { mapper.readTree(it.body!!.string()) }
        val ares = answer["ares"]
        val info = ChallengeInformation(ares["threeDSServerTransID"].asText(), ares["acsTransID"].asText(),
            ares["acsSignedContent"].asText(), sdkTransID, null, ares["messageVersion"].asText(),
            answer["areq"]["sdkReferenceNumber"].asText())
        val cipher = AcsMessageCipher(info, keys)
        val client = ThreeDSClient(http)
        fun send(parameters: ChallengeParameters) =
            runBlocking { client.send(ChallengeRequest.ChallengeRequestBuilder(cipher, cipher.acsUrl, parameters).build()) }

        val code = Regex("\\d{6}").find(send(ChallengeParameters(info)).challengeInfoText!!)!!.value
        val completed = send(ChallengeParameters(info).copy(challengeDataEntry = code, challengeNoEntry = null))

        assertEquals(TransactionStatus.AUTHENTICATED, completed.transStatus)
        assertEquals(listOf("000", "001"), stub.challengeRequests.map { it["sdkCounterStoA"] })
    }
}
