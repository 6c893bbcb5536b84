package co.solvilix.android.models

import co.solvilix.android.api.Request
import com.fasterxml.jackson.annotation.JsonProperty

/** A payment source made by the API (POST /sources), e.g. a PayNow QR code to pay [amount]. */
data class Source(
    @JsonProperty("object") val modelObject: String,
    val id: String,
    val livemode: Boolean,
    val location: String?,
    @JsonProperty("created_at") val created: String,
    val type: SourceType,
    val amount: Long,
    val currency: String,
    val chargeStatus: ChargeStatus,
    val flow: String? = null,
    val references: References? = null,
    val scannableCode: Barcode? = null,
    val barcode: String? = null,
    val email: String? = null,
    val name: String? = null,
    val mobileNumber: String? = null,
    val phoneNumber: String? = null,
    val installmentTerm: Int? = null,
    val zeroInterestInstallments: Boolean? = null,
    val storeId: String? = null,
    val storeName: String? = null,
    val terminalId: String? = null,
) {
    /** [amount] is in the currency's smallest unit. */
    class CreateSourceRequestBuilder(
        private val amount: Long,
        private val currency: String,
        private val type: SourceType,
    ) {
        /**
         * The payload is a map, so its keys are sent exactly as written; snake_case naming renames
         * bean properties only. The type serialises through its JsonValue. Example: 15000, "SGD",
         * PayNow gives {"amount":15000,"currency":"SGD","type":"paynow"}. The answer is parsed as
         * Source, and unknown members are ignored.
         */
        fun build() = Request(
            "/sources",
            mapOf("amount" to amount, "currency" to currency, "type" to type),
            Source::class.java,
        )
    }
}

/** Payment references of a source: where and until when it can be paid. */
data class References(
    val expiresAt: String? = null,
    val referenceNumber1: String? = null,
    val referenceNumber2: String? = null,
    val paymentCode: String? = null,
    val barcode: String? = null,
    val vaCode: String? = null,
    val deviceId: String? = null,
    val solvilixTaxId: String? = null,
    val customerAmount: Long? = null,
    val customerCurrency: String? = null,
    val customerExchangeRate: Double? = null,
)

/** A code the payer scans (a PayNow QR code), with its [image]. */
data class Barcode(
    @JsonProperty("object") val modelObject: String,
    val id: String,
    val livemode: Boolean,
    val location: String?,
    @JsonProperty("created_at") val created: String,
    val type: String,
    val image: Document? = null,
    val deleted: Boolean = false,
)

/** A file the API keeps, downloadable from [downloadUri]. */
data class Document(
    @JsonProperty("object") val modelObject: String,
    val id: String,
    val livemode: Boolean,
    val location: String?,
    @JsonProperty("created_at") val created: String,
    val filename: String,
    val downloadUri: String,
    val deleted: Boolean = false,
)
