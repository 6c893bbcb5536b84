package co.solvilix.android.models

/** The card details sent to the API to create a token; the API never returns the full number. */
data class CardParam(
    val name: String,
    val number: String,
    val expirationMonth: Int,
    val expirationYear: Int,
    val securityCode: String,
)
