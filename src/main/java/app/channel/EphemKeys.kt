/*
 * Converts between the EphemPubKey model and Java EC public keys through Nimbus JWK. Outgoing keys
 * become P-256 JWKs split into type, curve and Base64URL coordinates. Incoming ones are serialized
 * to JSON and parsed back as a JWK.
 */
package app.channel

import app.threeds.JsonSerializer
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.parameters.EphemPubKey
import com.nimbusds.jose.jwk.Curve
import com.nimbusds.jose.jwk.ECKey
import java.security.interfaces.ECPublicKey

fun ECPublicKey.toEphemPubKey(): EphemPubKey {
  val publicKey = ECKey.Builder(Curve.P_256, this).build()
  val keyType = publicKey.keyType.value
  val crv = publicKey.curve.name
  val x = publicKey.x.toString()
  val y = publicKey.y.toString()
  return EphemPubKey(keyType, crv, x, y)
}

fun EphemPubKey.toEcPublicKey(): ECPublicKey {
  try {
    val jsonString = JsonSerializer.Factory.create().objectMapper.writeValueAsString(this)

    return ECKey.parse(jsonString).toECPublicKey()
  } catch (e: Exception) {
    throw SDKRuntimeException("Can not parse public key to EC public key.", e)
  }
}
