/*
 * Converts the JSON errorCode string into an ErrorCode, mapping each listed three-digit code to
 * its named entry.
 */
package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.models.ErrorCode
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

internal class ErrorCodeDeserializer : JsonDeserializer<ErrorCode>() {
    /**
     * Unlisted values do not throw: any other string becomes UnknownError carrying that string, so
     * callers must handle that case.
     */
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ErrorCode {
        val node: JsonNode? = p?.codec?.readTree<JsonNode>(p)
        // Matching is on the exact text, so "0101" becomes UnknownError("0101"), and a JSON number
        // 101, whose textValue is null, becomes UnknownError("").
        return when (val code = node?.textValue().orEmpty()) {
            "101" -> ErrorCode.InvalidMessage
            "102" -> ErrorCode.MessageVersionNotSupport
            "103" -> ErrorCode.SentMessagesLimitExceeded
            "201" -> ErrorCode.DataMissing
            "202" -> ErrorCode.CriticalMessageExtensionNotRecognised
            "203" -> ErrorCode.InvalidFormat
            "204" -> ErrorCode.DuplicateData
            "301" -> ErrorCode.TransactionIdNotRecognised
            "302" -> ErrorCode.DataDecryptionFailure
            "303" -> ErrorCode.AccessDenied
            "304" -> ErrorCode.IsoCodeInvalid
            "305" -> ErrorCode.TransactionDataNotValid
            "306" -> ErrorCode.MccNotValid
            "307" -> ErrorCode.SerialNumberNotValid
            "402" -> ErrorCode.TransactionTimedOut
            "403" -> ErrorCode.TransientSystemFailure
            "404" -> ErrorCode.PermanentSystemFailure
            "405" -> ErrorCode.SystemConnectionFailure
            else -> ErrorCode.UnknownError(code)
        }
    }
}
