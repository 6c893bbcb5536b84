/*
 * Wraps one configured Jackson ObjectMapper to convert between protocol models, JSON bytes,
 * org.json objects and plain maps. Every entry point catches parsing or writing failures and
 * rethrows them as SDKProtocolException, so callers deal with a single error type. deserialize
 * also runs Validator on each decoded object.
 */
package app.threeds

import co.solvilix.android.threeds.data.ACSContent
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.validation.Validator
import co.solvilix.android.threeds.errors.SDKProtocolException
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.exc.InvalidFormatException
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.MissingKotlinParameterException
import java.io.IOException
import org.json.JSONObject

class JsonSerializer {

    /**
     * Unknown JSON fields are ignored and numeric enum values are rejected. Unrecognized enum
     * names become null, null fields are omitted on write, and KotlinModule binds constructor
     * parameters, so a missing non-null field raises MissingKotlinParameterException.
     */
    val objectMapper = ObjectMapper()
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, true)
        .configure(DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true)
        .setSerializationInclusion(JsonInclude.Include.NON_NULL)
        .registerModule(KotlinModule())

    fun readAcsContent(data: JSONObject): Any {
        try {
            return objectMapper.readerFor(ACSContent::class.java)
                .readValue(data.toString())
        } catch (e: IOException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    @Throws(SDKProtocolException::class)
    fun <T> toJsonObject(data: T): JSONObject {
        try {
            return objectMapper.writeValueAsString(data).let(::JSONObject)
        } catch (e: IllegalArgumentException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    @Throws(SDKProtocolException::class)
    fun <T> deserialize(data: ByteArray, klass: Class<T>): T {
        try {
            val reader = objectMapper.readerFor(klass)
            // Validation runs only after a successful read, and the SDKProtocolException it throws
            // passes through the matching catch unchanged.
            return reader.readValue<T>(data).also { Validator().validate(it) }
        } catch (e: MissingKotlinParameterException) {
            throw SDKProtocolException.dataMissing(e.parameter.name, e)
        } catch (e: InvalidFormatException) {
            throw SDKProtocolException.invalidFormat(e.targetType.simpleName, e)
        } catch (e: MismatchedInputException) {
            // Jackson reports empty input this way, for example the zero-length array produced for
            // a missing HTTP body.
            if (e.message.orEmpty().startsWith("No content to map")) {
                throw SDKProtocolException(
                    ErrorCode.InvalidMessage,
                    "No data from receiving message.",
                    "Invalid message from receiving message.",
                    e
                )
            }
            throw SDKProtocolException.invalidMessage(e.targetType.simpleName, e)
        } catch (e: JsonMappingException) {
            // An SDKProtocolException thrown during binding, such as from a model constructor, is
            // unwrapped instead of being masked as a generic invalid message.
            throw (e.cause as? SDKProtocolException) ?: SDKProtocolException.invalidMessage(cause = e)
        } catch (e: SDKProtocolException) {
            throw e
        } catch (e: Exception) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    @SuppressWarnings("ThrowsCount")
    @Throws(SDKProtocolException::class)
    fun <T> serialize(model: T): ByteArray {
        try {
            return objectMapper.writeValueAsBytes(model)
        } catch (e: JsonProcessingException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }

    object Factory {
        fun create(): JsonSerializer {
            return JsonSerializer()
        }
    }

    internal fun deserializeMap(data: ByteArray): Map<String, Any> {
        return try {
            // MapTypeReference keeps the full Map<String, Any> type at runtime; JSON that is not
            // an object fails and is rethrown as invalidMessage.
            objectMapper.readerFor(MapTypeReference())
                .readValue<Map<String, Any>>(data)
        } catch (e: IOException) {
            throw SDKProtocolException.invalidMessage(cause = e)
        }
    }
}
