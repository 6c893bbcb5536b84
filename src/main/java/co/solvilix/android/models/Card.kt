package co.solvilix.android.models

import com.fasterxml.jackson.annotation.JsonProperty

/** The card a token holds, as the API describes it (brand and last digits, never the number). */
data class Card(
    @JsonProperty("object") val modelObject: String,
    val id: String,
    val livemode: Boolean,
    @JsonProperty("created_at") val created: String,
    val brand: String,
    val lastDigits: String,
    val expirationMonth: Int,
    val expirationYear: Int,
    val fingerprint: String,
    val name: String? = null,
    val bank: String? = null,
    val city: String? = null,
    val country: String? = null,
    val postalCode: String? = null,
    val financing: String? = null,
    val securityCodeCheck: Boolean? = null,
)
