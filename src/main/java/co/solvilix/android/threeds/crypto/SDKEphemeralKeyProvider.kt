/*
 * Holds one shared SDK ephemeral EC key pair. It is created lazily on the first read of either key
 * and kept until deleteKey clears it, after which the next read creates a new pair.
 */
package co.solvilix.android.threeds.crypto

import java.security.KeyPair
import java.security.interfaces.ECPrivateKey
import java.security.interfaces.ECPublicKey
import kotlin.jvm.JvmStatic

object SDKEphemeralKeyProvider {
    internal var ephemeralKeyPair: KeyPair? = null
    @JvmStatic
    fun deleteKey() {
        ephemeralKeyPair = null
    }

    @JvmStatic
    fun generateKey() {
        ephemeralKeyPair = EncryptionUtils.generateEphemeralKeyPair()
    }

    @JvmStatic
    internal val sdkEphemPriKey: ECPrivateKey?
        get() {
            // Both getters generate on demand. Reading the private key and then the public key
            // returns halves of the same pair unless deleteKey or generateKey runs in between.
            if (ephemeralKeyPair == null) {
                generateKey()
            }

            return when (ephemeralKeyPair?.private) {
                is ECPrivateKey -> {
                    ephemeralKeyPair?.private as ECPrivateKey
                }
                else -> {
                    null
                }
            }
        }

    @JvmStatic
    val sdkEphemPubKey: ECPublicKey?
        get() {
            if (ephemeralKeyPair == null) {
                generateKey()
            }
            return when (ephemeralKeyPair?.public) {
                is ECPublicKey -> {
                    ephemeralKeyPair?.public as ECPublicKey
                }
                else -> {
                    null
                }
            }
        }
}
