/*
 * Gathers the JOSE helpers that the SDK's crypto code relies on: reading and verifying JWS
 * strings, turning PEM text or EC keys into key objects, making P-256 ephemeral key pairs,
 * deriving ECDH secrets and producing short random strings. Loading the object registers the
 * Bouncy Castle provider, and signature checks also pin their verifier to that provider.
 * DeviceInfoEncryption calls generateEphemeralKeyPair and then deriveEcdhSecret, passing the new
 * pair's private half and the server's public key into the derivation. Library and parsing errors
 * are turned into SDKRuntimeException throughout.
 */
package co.solvilix.android.threeds.crypto

import app.channel.toEphemPubKey
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.JWSVerifier
import com.nimbusds.jose.crypto.ECDSAVerifier
import com.nimbusds.jose.crypto.RSASSAVerifier
import com.nimbusds.jose.crypto.bc.BouncyCastleProviderSingleton
import com.nimbusds.jose.crypto.impl.ConcatKDF
import com.nimbusds.jose.crypto.impl.ECDH
import com.nimbusds.jose.jwk.AsymmetricJWK
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.JWK
import com.nimbusds.jose.util.Base64URL
import com.nimbusds.jose.util.X509CertUtils
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey
import java.security.spec.ECGenParameterSpec
import java.text.ParseException
import javax.crypto.SecretKey
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.json.JSONException
import org.json.JSONObject
import kotlin.experimental.and
import kotlin.jvm.JvmStatic

object EncryptionUtils {

    /**
     * Runs once, when the object is first accessed.
     */
    init {
        Security.addProvider(BouncyCastleProviderSingleton.getInstance())
    }

    /**
     * Decodes the payload of a compact JWS into JSON without checking its signature, which
     * verifyJws handles. Parse errors and JSON errors get separate messages.
     */
    internal fun parseJwsPayload(jws: String): JSONObject {
        return try {
            val jwsObject = JWSObject.parse(jws)
            JSONObject(jwsObject.payload.toString())
        } catch (e: ParseException) {
            throw SDKRuntimeException(message = "Parse JWS failed.", cause = e)
        } catch (e: JSONException) {
            throw SDKRuntimeException(message = "Parse payload failed.", cause = e)
        }
    }

    /**
     * Returns normally only when the signature checks out, and every other outcome throws
     * SDKRuntimeException. The verification key is taken from the JWS header itself.
     */
    fun verifyJws(jws: String) {
        val jwsObject = try {
            JWSObject.parse(jws)
        } catch (e: ParseException) {
            throw SDKRuntimeException("JWS parsing failed", e)
        }

        val verifier: JWSVerifier = when (jwsObject.header.algorithm) {
            JWSAlgorithm.RS256, JWSAlgorithm.PS256 -> {
                // The RSA key comes from the first certificate in the x5c chain.
                val cert = X509CertUtils.parse(jwsObject.header.x509CertChain[0].decode())
                val publicKey = cert.publicKey as RSAPublicKey
                RSASSAVerifier(publicKey)
            }
            JWSAlgorithm.ES256 -> {
                val ecKey = try {
                    // An embedded jwk wins over the certificate chain. With neither, the inner
                    // throw is caught below and rewrapped with the same message.
                    if (jwsObject.header.jwk != null) {
                        ECKey.parse(jwsObject.header.jwk.toJSONObject())
                    } else if (jwsObject.header.x509CertChain.isNotEmpty()) {
                        ECKey.parse(
                            X509CertUtils.parse(
                                jwsObject.header.x509CertChain.first().decode()
                            )
                        )
                    } else {
                        throw SDKRuntimeException("Can not parse JWS to EC key.")
                    }
                } catch (e: Exception) {
                    throw SDKRuntimeException("Can not parse JWS to EC key.", e)
                }

                ECDSAVerifier(ecKey)
            }

            else -> {
                throw SDKRuntimeException(message = "Algorithm mismatched")
            }
        }
        // Pins verification to the Bouncy Castle provider registered in init.
        verifier.jcaContext.provider = BouncyCastleProviderSingleton.getInstance()
        try {
            val result = jwsObject.verify(verifier)
            if (!result) {
                throw SDKRuntimeException("Can not verified JWS.")
            }
        } catch (e: SDKRuntimeException) {
            throw e
        } catch (e: Exception) {
            throw SDKRuntimeException("Invalid JWS", e)
        }

        when (jwsObject.header.algorithm) {
            JWSAlgorithm.RS256, JWSAlgorithm.PS256, JWSAlgorithm.ES256 -> {
            }
            else -> {
                throw SDKRuntimeException(message = "Algorithm mismatched")
            }
        }
    }

    @JvmStatic
    fun parseECPublicKeyToEphemPubKey(ecPublicKey: ECPublicKey): EphemPubKey {
        return ecPublicKey.toEphemPubKey()
    }

    @JvmStatic
    fun parsePemEncoded(pemEncodedKey: String): PublicKey {
        return try {
            val jwk = JWK.parseFromPEMEncodedObjects(pemEncodedKey)
            (jwk as AsymmetricJWK).toPublicKey()
        } catch (e: Exception) {
            throw SDKRuntimeException("Can not parse PEM encoded to public key.", e)
        }
    }

    /**
     * Each call builds a new key pair on P-256 with a fresh SecureRandom, and any provider error
     * becomes SDKRuntimeException.
     */
    internal fun generateEphemeralKeyPair(): KeyPair {
        try {
            val bouncyCastleProvider = BouncyCastleProvider()
            val ecSpec = ECGenParameterSpec("P-256")
            val gen = KeyPairGenerator.getInstance("EC", bouncyCastleProvider)
            gen.initialize(ecSpec, SecureRandom())
            return gen.generateKeyPair()
        } catch (e: Exception) {
            throw SDKRuntimeException("Generate ephemeral key-pair failed.", e)
        }
    }

    internal fun deriveEcdhSecret(publicKey: ECPublicKey, privateKey: ECPrivateKey, apv: String): SecretKey {
        try {
            // This is the raw ECDH output between the peer's public key and our private key. The
            // Concat KDF below turns it into a 256-bit key, which is the key size A128CBC-HS256
            // takes.
            val sharedSecret = ECDH.deriveSharedSecret(publicKey, privateKey, null)
            // Concat KDF over the shared secret, with the given value as PartyVInfo and a 256-bit key length
            val concatKDF = ConcatKDF("SHA-256")
            // The algorithm ID and PartyUInfo are empty and no private info is added. That leaves
            // apv, which DeviceInfoEncryption fills with the directory server ID, as the only
            // party-specific input.
            return concatKDF
                    .deriveKey(sharedSecret,
                            256,
                            ConcatKDF.encodeStringData(null),
                            ConcatKDF.encodeDataWithLength(Base64URL.from(null)),
                            ConcatKDF.encodeDataWithLength(Base64URL.encode(apv)),
                            ConcatKDF.encodeIntData(256),
                            ConcatKDF.encodeNoData())

        } catch (e: Exception) {
            throw SDKRuntimeException("Can not generate ECDH secret.", e)
        }
    }

    internal fun generateRandomString(): String {
        val secureRandom = SecureRandom()
        // Sixteen random bytes yield a 16-character string.
        val bytes = ByteArray(16)
        secureRandom.nextBytes(bytes)
        val charset: List<Char> = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        // Each random byte is masked with (charset size - 1) to pick a character
        return bytes
                .mapIndexed { i, byte ->
                    charset[(byte and 0xff.toByte() and (charset.size - 1).toByte()).toInt()]
                }
                .joinToString("")
    }
}
