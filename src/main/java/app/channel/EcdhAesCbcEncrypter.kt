/*
 * Overrides the ECDH encrypter so that no key agreement happens and no encrypted key part is
 * produced. The cleartext is deflated when the header asks for it, then encrypted and
 * authenticated with AES-CBC and HMAC. The result is returned with the Base64URL IV, ciphertext
 * and tag.
 */
package app.channel

import co.solvilix.android.threeds.crypto.EncryptionUtils
import com.nimbusds.jose.JWECryptoParts
import com.nimbusds.jose.JWEHeader
import com.nimbusds.jose.crypto.ECDHEncrypter
import com.nimbusds.jose.crypto.impl.AAD
import com.nimbusds.jose.crypto.impl.AESCBC
import com.nimbusds.jose.crypto.impl.AuthenticatedCipherText
import com.nimbusds.jose.crypto.impl.DeflateHelper
import com.nimbusds.jose.util.Base64URL
import java.security.interfaces.ECPublicKey
import javax.crypto.SecretKey

class EcdhAesCbcEncrypter(ecPublicKey: ECPublicKey, val key: SecretKey) : ECDHEncrypter(ecPublicKey, key) {
    // Encrypts directly with the given content key (AES-CBC + HMAC) and a freshly generated IV
    override fun encrypt(header: JWEHeader, clearText: ByteArray): JWECryptoParts {
        val compressed = DeflateHelper.applyCompression(header, clearText)
        // The IV is the bytes of a random string from EncryptionUtils, and it is sent
        // Base64URL-encoded with the result.
        val initVector = EncryptionUtils.generateRandomString().toByteArray()
        // The authenticated data comes from the header, so changing the header after this point
        // would make the tag fail to verify.
        val aad = AAD.compute(header)
        val ce: AuthenticatedCipherText = AESCBC.encryptAuthenticated(
            key, initVector, compressed, aad, jcaContext.contentEncryptionProvider, jcaContext.macProvider
        )
        return JWECryptoParts(header, null, Base64URL.encode(initVector), Base64URL.encode(ce.cipherText), Base64URL.encode(ce.authenticationTag))
    }
}
