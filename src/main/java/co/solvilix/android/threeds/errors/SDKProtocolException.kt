/*
 * Defines the protocol error thrown by the SDK, carrying an ErrorCode with an English description
 * and a more specific detail, plus companion factories that fix those values for each known
 * failure. The message defaults to the cause's message when a cause with a non-null message is
 * given, and otherwise to errorDescription; since no factory passes a message, every factory-built
 * exception gets its message that way. Being a data class, its equality and hashCode cover code,
 * description, detail, cause and message.
 */
package co.solvilix.android.threeds.errors

import co.solvilix.android.threeds.data.models.ErrorCode

/**
 * An exception thrown by the SDK during flow.
 * @param errorCode An [ErrorCode] code used to indicate the reason for the exception.
 * @param errorDescription A [String] giving details about the error.
 * It must be in English and not localized.
 * @param errorDetail A [String] used to provide specific error details,
 * such as the actual name of a missing field or the name of the duplicate data element.
 * @param cause The cause of the error (optional).
 * @param message The message of the error. If not provided it incorporates the [errorDescription]
 * or [cause]'s message.
 */
public data class SDKProtocolException(val errorCode: ErrorCode,
                                       val errorDescription: String,
                                       val errorDetail: String,
                                       override val cause: Throwable? = null,
                                       override val message: String? = cause?.message ?: errorDescription) : Exception() {
    /**
     * Each factory returns a new instance, and those without a cause parameter leave cause null,
     * so their message is exactly the description and two calls of the same factory produce equal
     * instances.
     */
    public companion object {
        public fun sentMessagesLimitExceeded(): SDKProtocolException = SDKProtocolException(ErrorCode.SentMessagesLimitExceeded,
                "Exceeded maximum number of PReq messages sent to the DS.",
                "Sent messages limit exceeded.")

        public fun permanentSystemFailure(): SDKProtocolException = SDKProtocolException(ErrorCode.PermanentSystemFailure,
                "Permanent system failure.",
                "Permanent system failure.")

        public fun transactionIdNotRecognised(): SDKProtocolException = SDKProtocolException(ErrorCode.TransactionIdNotRecognised,
                "Transaction ID received is not valid for the receiving component.",
                "The Transaction ID received was invalid.")

        public fun transientSystemFailure(): SDKProtocolException = SDKProtocolException(ErrorCode.TransientSystemFailure,
                "Transient system failure.",
                "Transient system failure.")

        public fun systemConnectionFailure(): SDKProtocolException = SDKProtocolException(ErrorCode.SystemConnectionFailure,
                "System connection failure.",
                "System connection failure.")

        public fun serialNumberNotValid(): SDKProtocolException = SDKProtocolException(ErrorCode.SerialNumberNotValid,
                "Serial Number not valid.",
                "Invalid Serial number.")

        public fun mccNotValid(): SDKProtocolException = SDKProtocolException(ErrorCode.MccNotValid,
                "Merchant Category Code (MCC) not valid for Payment System.",
                "Invalid MCC received in the AReq message.")

        public fun messageVersionNotSupport(): SDKProtocolException = SDKProtocolException(ErrorCode.MessageVersionNotSupport,
                "Message Version Number received is not valid for the receiving component.",
                "Message Version is not supported.")

        public fun accessDenied(): SDKProtocolException = SDKProtocolException(ErrorCode.AccessDenied,
                "Access denied, invalid endpoint.",
                "Access denied, invalid endpoint.")

        public fun transactionDataNotValid(): SDKProtocolException = SDKProtocolException(ErrorCode.TransactionDataNotValid,
                "Transaction data not valid.",
                "Transaction data not valid.")

        public fun isoCodeInvalid(): SDKProtocolException = SDKProtocolException(ErrorCode.IsoCodeInvalid,
                "ISO code not valid.",
                "ISO code not valid.")

        /**
         * Both arguments are optional: property names the offending element in the detail, and a
         * cause that has a message replaces the fixed description as the exception message.
         */
        public fun invalidFormat(property: String? = null, cause: Throwable? = null): SDKProtocolException {
            // Example: property "messageType" gives detail "messageType invalid data element is
            // detected.", while a null property gives "Invalid formatted message."
            val detail = property?.let { """$it invalid data element is detected.""" } ?: """Invalid formatted message."""

            return SDKProtocolException(ErrorCode.InvalidFormat,
                    "Data element not in the required format or value is invalid.",
                    detail,
                    cause)
        }

        /**
         * Unlike the factories that take a property, this one has a fixed detail; only the cause
         * varies, and it sets the message when it carries one.
         */
        public fun dataDecryptionFailure(cause: Throwable? = null): SDKProtocolException =
                SDKProtocolException(ErrorCode.DataDecryptionFailure,
                        "Data could not be decrypted by the receiving system due to technical or other reason.",
                        "Data could not be decrypted.",
                        cause)

        /**
         * This has the same shape as invalidFormat but uses ErrorCode.DataMissing, for an element
         * that is absent rather than malformed.
         */
        public fun dataMissing(property: String? = null, cause: Throwable? = null): SDKProtocolException {
            // Example: property "sdkTransID" gives "sdkTransID is missing.", while null gives the
            // generic "A required element is missing."
            val detail = property?.let { """$it is missing.""" } ?: """A required element is missing."""
            return SDKProtocolException(ErrorCode.DataMissing,
                    "A required element is missing from the message.",
                    detail,
                    cause)
        }

        public fun duplicateData(): SDKProtocolException = SDKProtocolException(ErrorCode.DuplicateData,
                "Valid data element presents more than once in the message.",
                "Duplicate data element.")

        public fun criticalMessageExtensionNotRecognised(): SDKProtocolException = SDKProtocolException(ErrorCode.CriticalMessageExtensionNotRecognised,
                "Critical message extension not recognised.",
                "ID of critical Message Extension was not recognised.")

        /**
         * The description stays "Message not recognised." whatever property is passed; only the
         * detail names the element.
         */
        public fun invalidMessage(property: String? = null, cause: Throwable? = null): SDKProtocolException {
            // Example: property "messageType" gives detail "Invalid messageType.", while null
            // falls back to the generic receiving-component text.
            val detail = property?.let { """Invalid $it.""" } ?: """Invalid Message for the receiving component."""
            return SDKProtocolException(ErrorCode.InvalidMessage,
                    "Message not recognised.",
                    detail,
                    cause)
        }

        /**
         * A cause with a message makes that message the exception message instead of "Transaction
         * timed-out."; the code and detail stay the same.
         */
        public fun transactionTimedOut(cause: Throwable? = null): SDKProtocolException = SDKProtocolException(ErrorCode.TransactionTimedOut,
                "Transaction timed-out.",
                "Timeout expiry reached for the transaction.",
                cause)
    }
}
