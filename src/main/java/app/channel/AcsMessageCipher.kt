/*
 * Sets up and runs the encrypted channel to an ACS for one challenge. The constructor verifies the
 * ACS signed content, reads the ACS URL and ephemeral public key from it, and derives a session
 * key by ECDH with the SDK ephemeral private key and the SDK reference number. encrypt wraps an
 * outgoing object as a compact JWE under that key and stamps it with the SDK-to-ACS counter.
 * parseJson decrypts an incoming JWE and checks the ACS-to-SDK counter. Both counters are mutable
 * state kept across calls, so messages must pass through one instance in exchange order.
 */
package app.channel

import app.threeds.JsonObjectParser
import app.threeds.JsonSerializer
import co.solvilix.android.threeds.crypto.EncryptionUtils
import co.solvilix.android.threeds.crypto.SDKEphemeralKeyProvider
import co.solvilix.android.threeds.data.ACSContent
import co.solvilix.android.threeds.data.ThreeDSObject
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.DirectDecrypter
import org.json.JSONException
import org.json.JSONObject
import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import javax.crypto.SecretKey

class AcsMessageCipher(challengeInformation: ChallengeInformation, sdkEphemeralKeyPair: KeyPair) : JsonObjectParser {
  /**
   * Takes the key pair held by SDKEphemeralKeyProvider and fails at once if none has been created
   * yet.
   */
  constructor(challengeInformation: ChallengeInformation): this(
    challengeInformation,
    SDKEphemeralKeyProvider.ephemeralKeyPair ?: throw SDKRuntimeException("SDK ephemeral key not created yet.")
  )

  /**
   * Each counter is a Byte starting at 0. After 127 an increment wraps to -128, so the counter
   * reaches 0 again only after 256 messages, and that case is treated as a failure.
   */
  var counterAtoS: Byte = 0
  var counterStoA: Byte = 0
  val objectMapper = JsonSerializer.Factory.create()
  val acsTransactionId: String = challengeInformation.acsTransactionID
  val acsUrl: String
  val sessionKey: SecretKey

  /**
   * Runs parseAcsContent first, which calls verifyJws on the signed content before its payload is
   * read, so the key and URL come only from content that went through that check.
   */
  init {
    val sdkReferenceNumber = challengeInformation.sdkReferenceNumber
    val acsContent = parseAcsContent(challengeInformation.acsSignedContent)
    val acsPublicKey = acsContent.acsEphemPubKey.toEcPublicKey()
    acsUrl = acsContent.acsURL
    sessionKey = EncryptionUtils.deriveEcdhSecret(
      acsPublicKey,
      sdkEphemeralKeyPair.private as ECPrivateKey,
      sdkReferenceNumber
    )
  }

  fun <T : ThreeDSObject> encrypt(data: T): String {
    val jsonObject = objectMapper.toJsonObject(data)
    try {
      val jweHeader = JWEHeader.Builder(JWEAlgorithm.DIR, EncryptionMethod.A128CBC_HS256)
        .keyID(acsTransactionId)
        .build()
      // The value sent is the count before the increment below, zero-padded to three digits, so 7
      // becomes "007".
      jsonObject.put("sdkCounterStoA", "%03d".format(counterStoA))
      val jweObject = JWEObject(jweHeader, Payload(jsonObject.toString()))
      jweObject.encrypt(SessionKeyEncrypter(sessionKey))
      val result = jweObject.serialize()
      // The increment happens only after serialization succeeds, so an encrypt that fails earlier
      // leaves the counter unchanged.
      counterStoA++
      if (counterStoA.toInt() == 0) {
        throw SDKProtocolException.dataDecryptionFailure().copy(errorDetail = "SdkCounterStoA was zero.")
      }
      return result
    } catch (thrown: SDKProtocolException) {
      throw thrown
    } catch (thrown: Exception) {
      throw SDKProtocolException.dataDecryptionFailure(thrown).copy(
        errorDetail = "Data could not be encrypted by the receiving system due to technical or other reason.",
        errorDescription = "Data could not be encrypted."
      )
    }
  }

  fun parseAcsContent(acsSignedContent: String): ACSContent {
    EncryptionUtils.verifyJws(acsSignedContent)
    val payload = EncryptionUtils.parseJwsPayload(acsSignedContent)
    return objectMapper.readAcsContent(payload) as ACSContent
  }

  override fun parseJson(encryptedData: String): JSONObject {
    try {
      var cek = sessionKey.encoded
      val jweObject = JWEObject.parse(encryptedData)

      // For A128GCM only the last 16 bytes of the session key are used, because that method takes
      // a 128-bit key. Other methods get the whole key.
      if (jweObject.header.encryptionMethod == EncryptionMethod.A128GCM) {
        cek = cek.copyOfRange(cek.size - 16, cek.size)
      }

      jweObject.decrypt(DirectDecrypter(cek))

      val decryptedData = jweObject.payload.toString()
      val jsonObject = JSONObject(decryptedData)
      // parse acsCounterAtoS
      val acsCounterAtoS = try {
        // The counter arrives as a string and is parsed to a Byte. A non-numeric or out-of-range
        // value throws NumberFormatException rather than JSONException, and the outer catch turns
        // it into a decryption failure.
        jsonObject.getString("acsCounterAtoS").toByte()
      } catch (e: JSONException) {
        throw SDKProtocolException.dataMissing(property = "acsCounterAtoS", cause = e)
      }

      // The ACS counter must equal the local one exactly, so a dropped, repeated or reordered
      // message is rejected before the local counter moves.
      if (counterAtoS != acsCounterAtoS) {
        throw SDKProtocolException.dataDecryptionFailure().copy(
          errorDetail = "Incorrect counters(SDKCounterAtoS: ${counterAtoS}/ ACSCounterAtoS: ${acsCounterAtoS})."
        )
      }
      counterAtoS++
      if (counterAtoS.toInt() == 0) {
        throw SDKProtocolException.dataDecryptionFailure().copy(errorDetail = "sdkCounterAtoS was zero.")
      }
      return jsonObject
    } catch (thrown: SDKProtocolException) {
      throw thrown
    } catch (thrown: Exception) {
      throw SDKProtocolException.dataDecryptionFailure(thrown)
    }
  }
}
