/*
 * Models an error code as a closed set of singleton objects, each fixed to one string, plus
 * UnknownError for any other string. @JsonValue makes Jackson write each one as its bare string,
 * and reading is handed to ErrorCodeDeserializer.
 */
package co.solvilix.android.threeds.data.models

import co.solvilix.android.threeds.data.serialization.ErrorCodeDeserializer

import com.fasterxml.jackson.annotation.JsonValue
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonDeserialize(using = ErrorCodeDeserializer::class)
sealed class ErrorCode(@JsonValue open val value: String) {
    object InvalidMessage : ErrorCode("101")
    object MessageVersionNotSupport : ErrorCode("102")
    object SentMessagesLimitExceeded : ErrorCode("103")
    object DataMissing : ErrorCode("201")
    object CriticalMessageExtensionNotRecognised : ErrorCode("202")
    object InvalidFormat : ErrorCode("203")
    object DuplicateData : ErrorCode("204")
    object TransactionIdNotRecognised : ErrorCode("301")
    object DataDecryptionFailure : ErrorCode("302")
    object AccessDenied : ErrorCode("303")
    object IsoCodeInvalid : ErrorCode("304")
    object TransactionDataNotValid : ErrorCode("305")
    object MccNotValid : ErrorCode("306")
    object SerialNumberNotValid : ErrorCode("307")
    object TransactionTimedOut : ErrorCode("402")
    object TransientSystemFailure : ErrorCode("403")
    object PermanentSystemFailure : ErrorCode("404")
    object SystemConnectionFailure : ErrorCode("405")
    /**
     * A data class rather than an object, so two UnknownError values with the same string compare
     * equal and any incoming string is kept.
     */
    data class UnknownError(@JsonValue override val value: String) : ErrorCode(value)
}
