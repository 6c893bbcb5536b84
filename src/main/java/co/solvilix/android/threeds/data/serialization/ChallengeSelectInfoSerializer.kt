package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider

/** An internal serializer for [ChallengeSelectInfo], the inverse of [ChallengeSelectInfoDeserializer]. */
internal class ChallengeSelectInfoSerializer : JsonSerializer<ChallengeSelectInfo>() {

    /**
     * Writes a one-field object whose key is the value and whose text is the label.
     */
    override fun serialize(value: ChallengeSelectInfo, gen: JsonGenerator, serializers: SerializerProvider?) {
        // Example: value "1" with label "One" becomes {"1":"One"}, the same shape the rules test
        // sends in challengeSelectInfo.
        gen.writeStartObject()
        gen.writeStringField(value.value, value.label)
        gen.writeEndObject()
    }
}
