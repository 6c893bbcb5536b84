package co.solvilix.android.threeds.events

import co.solvilix.android.threeds.data.models.TransactionStatus

/**
 * The CompletionEvent contains results from a transaction
 */
data class CompletionEvent(
    val sdkTransactionID: String,
    val transactionStatus: TransactionStatus
)
