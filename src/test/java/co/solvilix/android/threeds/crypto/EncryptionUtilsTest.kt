/*
 * Round-trips a freshly generated P-256 key through EncryptionUtils in three ways: from PEM text
 * to a public key, from a public key to the ephemeral JWK fields, and through a JWS whose
 * signature must verify until its payload is changed. Keys are compared by their public point w.
 */
package co.solvilix.android.threeds.crypto

import co.solvilix.android.threeds.errors.SDKRuntimeException
import com.nimbusds.jose.JWSAlgorithm
import com.nimbusds.jose.JWSHeader
import com.nimbusds.jose.JWSObject
import com.nimbusds.jose.Payload
import com.nimbusds.jose.crypto.ECDSASigner
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import com.nimbusds.jose.jwk.gen.ECKeyGenerator
import com.nimbusds.jose.util.Base64URL
import java.security.interfaces.ECPublicKey
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class EncryptionUtilsTest {
    private val key: ECKey = ECKeyGenerator(Curve.P_256).generate()

    @Test
    fun parsePemEncodedReadsThePublicKey() {
        // ECPublicKey.encoded is the X.509 SubjectPublicKeyInfo form, wrapped here in 64-character
        // Base64 lines as PEM uses.
        val body = Base64.getMimeEncoder(64, "\n".toByteArray()).encodeToString(key.toECPublicKey().encoded)
        val pem = "-----BEGIN PUBLIC KEY-----\n$body\n-----END PUBLIC KEY-----\n"

        val parsed = EncryptionUtils.parsePemEncoded(pem) as ECPublicKey

        assertEquals(key.toECPublicKey().w, parsed.w)
    }

    @Test
    fun parseECPublicKeyToEphemPubKeyGivesTheP256Jwk() {
        val ephemPubKey = EncryptionUtils.parseECPublicKeyToEphemPubKey(key.toECPublicKey())

        assertEquals("EC", ephemPubKey.kty)
        assertEquals("P-256", ephemPubKey.crv)
        // x and y are Base64URL coordinates, and a key rebuilt from them must give the same point.
        val back = ECKey.Builder(Curve.P_256, Base64URL(ephemPubKey.x), Base64URL(ephemPubKey.y)).build()
        assertEquals(key.toECPublicKey().w, back.toECPublicKey().w)
    }

    @Test
    fun verifyJwsAcceptsASignedJwsAndRefusesATamperedOne() {
        // The header carries the signer's public JWK, and verifyJws is given no key argument.
        val header = JWSHeader.Builder(JWSAlgorithm.ES256).jwk(key.toPublicJWK()).build()
        val jws = JWSObject(header, Payload("""{"acsURL":"https://acs.test/challenge"}"""))
            .apply { sign(ECDSASigner(key)) }.serialize()
        EncryptionUtils.verifyJws(jws)

        val parts = jws.split(".")
        // Only the payload is swapped while the header and signature stay, so the signature no
        // longer matches the signed input and verifyJws must throw SDKRuntimeException.
        val tampered = listOf(parts[0], Base64URL.encode("""{"acsURL":"https://evil.test"}""").toString(), parts[2])
            .joinToString(".")
        assertThrows(SDKRuntimeException::class.java) { EncryptionUtils.verifyJws(tampered) }
    }
}
