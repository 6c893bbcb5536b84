/*
 * The issuer's ACS side of the stand-in for the payment provider's 3DS server and the issuer's ACS
 * (ThreeDSServerStub): one challenged transaction, with its own ephemeral key, the session key derived
 * as the SDK derives it (ECDH + Concat KDF with the SDK reference number as PartyVInfo), the counters
 * of both directions and the challenge it asks for (one-time code, choices, out-of-band approval).
 */
package stubs.threeds

import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import com.nimbusds.jose.crypto.DirectEncrypter
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.util.Base64
import com.nimbusds.jose.util.Base64URL
import java.net.URLDecoder
import java.security.SecureRandom
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.util.UUID

internal class AcsTransaction(
    private val stub: ThreeDSServerStub,
    private val ares: Map<String, String>,
    sdkEphemPubKey: Map<String, Any?>,
    private val ui: String,
    private val fault: String?
) {
    val acsTransID = ares.getValue("acsTransID")
    @Volatile var oobApproved = false
    private val random = SecureRandom()
    private val ephemeral = StubTls.newEcKeyPair()

    /** JWS (ES256, x5c) over the ACS ephemeral key, the SDK's key from the AReq and this transaction's ACS URL. */
    val signedContent: String = JWSObject(
        JWSHeader.Builder(JWSAlgorithm.ES256).x509CertChain(listOf(Base64.encode(stub.signingCertificate.encoded))).build(),
        Payload(mapOf(
            "acsEphemPubKey" to ECKey.Builder(Curve.P_256, ephemeral.public as ECPublicKey).build().toJSONObject(),
            "sdkEphemPubKey" to sdkEphemPubKey,
            "acsURL" to "${stub.baseUrl}/acs/$acsTransID"
        ))
    ).apply { sign(ECDSASigner(stub.signingKey.private as ECPrivateKey)) }.serialize()

    /** Mirrors EncryptionUtils.deriveEcdhSecret with the roles swapped (ACS private key, SDK public key). */
    private val sessionKey: ByteArray = ConcatKDF("SHA-256").deriveKey(
        ECDH.deriveSharedSecret(ECKey.parse(sdkEphemPubKey).toECPublicKey(), ephemeral.private, null),
        256,
        ConcatKDF.encodeStringData(null),
        ConcatKDF.encodeDataWithLength(Base64URL.from(null)),
        ConcatKDF.encodeDataWithLength(Base64URL.encode(stub.sdkReferenceNumber)),
        ConcatKDF.encodeIntData(256),
        ConcatKDF.encodeNoData()
    ).encoded

    private var counterStoA = 0
    private var counterAtoS = 0
    private var encryption = EncryptionMethod.A128CBC_HS256
    private var closed = false
    private var attempts = 0
    private var code = newCode()
    private val options: List<Pair<String, String>> = when (ui) {
        "02" -> listOf("1" to "Corner Bakery", "2" to "City Books", "3" to "Green Grocer", "4" to "Bike Repair")
        else -> listOf("red" to "Red", "blue" to "Blue", "green" to "Green", "black" to "Black", "white" to "White")
    }
    private val expected: Set<String> = options.shuffled(random).take(if (ui == "03") 2 else 1).map { it.first }.toSet()

    /** Answers one JWE body posted to the ACS URL: an encrypted CRes, an ACS Error message, or an empty 200 for an SDK Error message. */
    fun receive(body: String): Reply {
        val creq = try {
            decrypt(body)
        } catch (e: Exception) {
            return erro("302", "Data decryption failure", "The message could not be decrypted: ${e.message}")
        }
        if (creq["messageType"] == "Erro") {
            stub.errorMessages += creq
            counterStoA++
            closed = true
            return Reply(200, null, "")
        }
        stub.challengeRequests += creq
        val idField = listOf("threeDSServerTransID", "acsTransID", "sdkTransID").firstOrNull { creq[it] != ares[it] }
        val broken = when {
            closed -> Triple("101", "Invalid message", "The transaction has ended.")
            creq["messageType"] != "CReq" -> Triple("101", "Invalid message", "messageType")
            creq["messageVersion"] != ares["messageVersion"] -> Triple("102", "Message version not supported", "messageVersion")
            idField != null -> Triple("301", "Transaction ID not recognised", idField)
            creq["sdkCounterStoA"] != "%03d".format(counterStoA) -> Triple("302", "Data decryption failure", "sdkCounterStoA")
            else -> null
        }
        counterStoA++
        if (broken != null) return erro(broken.first, broken.second, broken.third)

        val first = counterAtoS == 0
        if (first && fault == "erro") {
            return erro("403", "Transient system failure", "The authorize URL asked the ACS stand-in for an Error message.")
        }
        val cres = answer(creq, first)
        if (first) when {
            // With the counter fault, the first CRes carries acsCounterAtoS 001 instead of 000. A
            // real ACS numbers its first CRes 000.
            fault == "counter" -> cres["acsCounterAtoS"] = "%03d".format(counterAtoS + 1)
            fault?.startsWith("missing:") == true -> cres.remove(fault.substringAfter(':'))
            fault?.startsWith("wrong:") == true -> cres[fault.substringAfter(':')] = UUID.randomUUID().toString()
        }
        return encrypt(cres)
    }

    private fun answer(creq: Map<String, Any?>, first: Boolean): MutableMap<String, Any> = when {
        creq["challengeCancel"] != null -> completed("N")
        first -> screen(null)
        ui == "01" && creq["resendChallenge"] == "Y" -> {
            code = newCode()
            screen("We sent you a new code.")
        }
        // Out-of-band approval here comes only from oobApproved, which
        // ThreeDSServerStub.approveOutOfBand sets. A real ACS learns of the approval from the
        // issuer's own authentication of the cardholder.
        ui == "04" && creq["oobContinue"] == true && !oobApproved -> screen("The payment is not approved in your banking app yet.")
        isRight(creq) -> completed("Y")
        ++attempts >= 3 -> completed("N")
        else -> screen("That was not right, please try again.")
    }

    private fun isRight(creq: Map<String, Any?>): Boolean = when (ui) {
        "01" -> creq["challengeDataEntry"] == code
        "02", "03" -> (creq["challengeDataEntry"] as? String)?.split(',')?.map { it.trim() }?.toSet() == expected
        "04" -> creq["oobContinue"] == true
        else -> (creq["challengeHTMLDataEntry"] as? String).orEmpty().split('&')
            .any { it.substringBefore('=') == "otp" && URLDecoder.decode(it.substringAfter('='), "UTF-8") == code }
    }

    private fun screen(note: String?): MutableMap<String, Any> = cres().apply {
        put("challengeCompletionInd", "N")
        put("acsUiType", ui)
        if (ui == "05") {
            put("acsHTML", Base64URL.encode(html(note)).toString())
            return@apply
        }
        val labels = expected.map { value -> options.first { it.first == value }.second }
        put("challengeInfoHeader", "Confirm your payment")
        // With ui 01 the one-time code is written into the challenge text itself, while a real
        // issuer's ACS keeps the code off the screen and sends it to the cardholder by another
        // channel.
        put("challengeInfoText", listOfNotNull(note, when (ui) {
            "01" -> "Enter the one-time code $code that we sent to your phone."
            "02" -> "Select ${labels.single()} to confirm this payment."
            "03" -> "Select ${labels.joinToString(" and ")} to confirm this payment."
            else -> "Approve this payment in your banking app, then press Continue."
        }).joinToString(" "))
        put("challengeInfoTextIndicator", if (note != null) "Y" else "N")
        put("whyInfoLabel", "Why am I asked this?")
        put("whyInfoText", "Your bank checks that it is you who makes this payment.")
        put("expandInfoLabel", "Need help?")
        put("expandInfoText", "Call your bank if you did not start this payment.")
        if (ui == "04") {
            put("oobContinueLabel", "Continue")
            put("challengeAddInfo", "Open your banking app to approve.")
        } else {
            put("challengeInfoLabel", if (ui == "01") "One-time code" else "Your choice")
            put("submitAuthenticationLabel", "Submit")
        }
        if (ui == "01") {
            put("resendInformationLabel", "Send a new code")
            put("whitelistingInfoText", "Trust this merchant")
        }
        if (ui == "02" || ui == "03") put("challengeSelectInfo", options.map { mapOf(it.first to it.second) })
    }

    /** The form's submit goes (GET, so the query carries the data) to the exit URL the SDK's web view client intercepts. */
    private fun html(note: String?) = "<html><body><h1>Confirm your payment</h1>" + (note?.let { "<p>$it</p>" } ?: "") +
        "<p>Enter the one-time code $code that we sent to your phone.</p>" +
        "<form action=\"https://emv3ds/challenge\" method=\"get\"><input type=\"text\" name=\"otp\">" +
        "<input type=\"submit\" value=\"Submit\"></form></body></html>"

    private fun completed(transStatus: String): MutableMap<String, Any> = cres().apply {
        put("challengeCompletionInd", "Y")
        put("transStatus", transStatus)
        closed = true
    }

    private fun cres(): MutableMap<String, Any> = linkedMapOf(
        "messageType" to "CRes",
        "messageVersion" to ares.getValue("messageVersion"),
        "threeDSServerTransID" to ares.getValue("threeDSServerTransID"),
        "acsTransID" to acsTransID,
        "sdkTransID" to ares.getValue("sdkTransID"),
        "acsCounterAtoS" to "%03d".format(counterAtoS)
    )

    /** The SDK sends dir + A128CBC-HS256 with the whole key and kid = acsTransID; for A128GCM the SDK-to-ACS key is the left half. */
    @Suppress("UNCHECKED_CAST")
    private fun decrypt(body: String): Map<String, Any?> {
        val jwe = JWEObject.parse(body)
        require(jwe.header.algorithm == JWEAlgorithm.DIR) { "alg must be dir." }
        require(jwe.header.keyID == acsTransID) { "kid must be the acsTransID." }
        encryption = jwe.header.encryptionMethod
        jwe.decrypt(DirectDecrypter(if (encryption == EncryptionMethod.A128GCM) sessionKey.copyOf(16) else sessionKey))
        return stub.mapper.readValue(jwe.payload.toString(), Map::class.java) as Map<String, Any?>
    }

    /** Answers with the CReq's method; for A128GCM the ACS-to-SDK key is the right half, as AcsMessageCipher reads it. */
    private fun encrypt(cres: Map<String, Any>): Reply {
        val jwe = JWEObject(JWEHeader.Builder(JWEAlgorithm.DIR, encryption).keyID(acsTransID).build(),
            Payload(stub.mapper.writeValueAsString(cres)))
        jwe.encrypt(DirectEncrypter(if (encryption == EncryptionMethod.A128GCM) sessionKey.copyOfRange(16, 32) else sessionKey))
        counterAtoS++
        return Reply(200, "application/jose;charset=UTF-8", jwe.serialize())
    }

    /** An ACS Error message, sent in clear JSON with HTTP 200 as the SDK's executor expects one. */
    private fun erro(code: String, description: String, detail: String): Reply {
        closed = true
        val message = mapOf(
            "messageType" to "Erro", "messageVersion" to ares["messageVersion"],
            "threeDSServerTransID" to ares["threeDSServerTransID"], "acsTransID" to acsTransID,
            "sdkTransID" to ares["sdkTransID"], "errorCode" to code, "errorComponent" to "A",
            "errorMessageType" to "CReq", "errorDescription" to description, "errorDetail" to detail
        )
        return Reply(200, "application/json;charset=UTF-8", stub.mapper.writeValueAsString(message))
    }

    private fun newCode() = "%06d".format(random.nextInt(1_000_000))
}
