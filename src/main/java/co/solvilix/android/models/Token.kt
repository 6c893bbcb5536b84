/*
 * Token holds the API's answer; its builder wraps a CardParam and posts it to /tokens.
 */
package co.solvilix.android.models

import co.solvilix.android.api.Request
import com.fasterxml.jackson.annotation.JsonProperty

/** A single-use card token made by the API (POST /tokens). */
data class Token(
    @JsonProperty("object") val modelObject: String,
    val id: String,
    val livemode: Boolean,
    val location: String?,
    @JsonProperty("created_at") val created: String,
    val chargeStatus: ChargeStatus,
    val used: Boolean,
    val card: Card? = null,
) {
    class CreateTokenRequestBuilder(private val card: CardParam) {
        /**
         * Client's snake_case mapper sends this as {"card": {"name", "number", "expiration_month",
         * …}}.
         */
        fun build() = Request("/tokens", mapOf("card" to card), Token::class.java)
    }
}
