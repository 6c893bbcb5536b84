package co.solvilix.android.threeds.parameters

/**
 * EphemPubKey is a data class holding the ephemeral public key used in the authentication request
 *   and in the challenge.
 *
 * @property kty The `kty` parameter identifies the cryptographic algorithm
 *   family used with the key, such as `RSA` or `EC`.
 * @property crv The `crv` parameter identifies the cryptographic curve
 *   used with the key.
 * @property x The `x` parameter contains the x coordinate for the elliptic curve point.
 * @property y The `y` parameter contains the y coordinate for the elliptic curve point.
 */
data class EphemPubKey(
    val kty: String,
    val crv: String,
    val x: String,
    val y: String
)
