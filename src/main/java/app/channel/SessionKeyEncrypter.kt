package app.channel

import com.nimbusds.jose.crypto.DirectEncrypter
import javax.crypto.SecretKey

/**
 * Encrypts channel messages directly ("dir") under the ECDH session key, the same key
 * AcsMessageCipher.parseJson decrypts with; the 256-bit key fits A128CBC-HS256.
 */
class SessionKeyEncrypter(sessionKey: SecretKey) : DirectEncrypter(sessionKey)
