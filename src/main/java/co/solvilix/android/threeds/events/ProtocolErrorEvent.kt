package co.solvilix.android.threeds.events

/**
 * A protocol error for a transaction, carrying the received error message
 */
data class ProtocolErrorEvent(
    val transactionId: String,
    val errorMessage: ErrorMessage
) : Exception()
