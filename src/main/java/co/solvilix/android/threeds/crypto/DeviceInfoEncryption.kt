/*
 * Encrypts a string for a directory server as a compact JWE and picks the scheme from the type of
 * the server's public key. For an EC key it runs ECDH-ES with a fresh P-256 key pair from
 * EncryptionUtils, derives the content key with the server ID as party V info, and puts the
 * ephemeral public key in the header. For an RSA key it encrypts a JWT with RSA-OAEP-256. Both
 * paths use A128CBC-HS256 and wrap any failure in SDKRuntimeException.
 */
package co.solvilix.android.threeds.crypto

import app.channel.EcdhAesCbcEncrypter
import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.EncryptionMethod
import com.nimbusds.jose.JWEAlgorithm
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.JWEObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.RSAEncrypter
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jwt.EncryptedJWT
import com.nimbusds.jwt.JWTClaimsSet
import java.security.PublicKey
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import java.security.interfaces.RSAPublicKey

internal class DeviceInfoEncryption constructor(
    private val dsPublicKey: PublicKey,
    private val dsID: String? = null
) {
    fun encrypt(data: String): String {
        return when (dsPublicKey) {
            is ECPublicKey -> {
                // Key derivation needs the ID, so the EC path cannot run without it. This check
                // sits outside the try, so its exception is not rewrapped as "Encryption failed".
                val directoryServerId = dsID
                    ?: throw SDKRuntimeException("dsID must not be null.")
                val ephemeralKeyPair = EncryptionUtils.generateEphemeralKeyPair()
                try {
                    val secret = EncryptionUtils.deriveEcdhSecret(
                        publicKey = dsPublicKey,
                        privateKey = ephemeralKeyPair.private as ECPrivateKey,
                        apv = directoryServerId
                    )
                    // The curve is fixed to P-256 to match the key pair generated above. The
                    // recipient needs this epk to derive the same secret.
                    val epk = ECKey.Builder(
                        Curve.P_256,
                        ephemeralKeyPair.public as ECPublicKey
                    ).build()
                    val header = JWEHeader.Builder(
                        JWEAlgorithm.ECDH_ES,
                        EncryptionMethod.A128CBC_HS256
                    ).ephemeralPublicKey(epk).build()
                    val plainTextParam = Payload(data)
                    val jwe = JWEObject(header, plainTextParam)
                    jwe.encrypt(EcdhAesCbcEncrypter(dsPublicKey, secret))

                    return jwe.serialize()
                } catch (e: Exception) {
                    throw SDKRuntimeException("Encryption failed", e)
                }
            }
            is RSAPublicKey -> {
                try {

                    // data must be a JSON object that parses as a JWT claims set. Otherwise the
                    // parse exception is wrapped as an encryption failure.
                    val jwt = EncryptedJWT(
                        JWEHeader(
                            JWEAlgorithm.RSA_OAEP_256,
                            EncryptionMethod.A128CBC_HS256
                        ),
                        JWTClaimsSet.parse(data)
                    )
                    jwt.encrypt(RSAEncrypter(dsPublicKey))
                    return jwt.serialize()
                } catch (e: Exception) {
                    throw SDKRuntimeException("Encryption failed", e)
                }
            }
            else -> throw SDKRuntimeException("Unsupported this key type.")
        }
    }
}
