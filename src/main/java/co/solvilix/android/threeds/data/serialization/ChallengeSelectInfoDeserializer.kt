package co.solvilix.android.threeds.data.serialization

import co.solvilix.android.threeds.data.ChallengeSelectInfo
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer
import com.fasterxml.jackson.databind.JsonNode

/** An internal deserializer for [ChallengeSelectInfo]. */
internal class ChallengeSelectInfoDeserializer : JsonDeserializer<ChallengeSelectInfo?>() {

    /**
     * Only the first field of the object is read, and its key becomes the second constructor
     * argument. An object with no fields gives null.
     */
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): ChallengeSelectInfo? {
        val node = p?.codec?.readTree<JsonNode>(p)?.fields()?.takeIf { it.hasNext() }?.next() ?: return null
        return ChallengeSelectInfo(node.value.textValue(), node.key)
    }
}
