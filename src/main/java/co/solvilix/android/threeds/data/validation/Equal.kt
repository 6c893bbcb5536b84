package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.models.MessageType
import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

/** The field must carry exactly [value] on the wire (a message type by its wire name). */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Equal(val value: String)

internal class EqualValidator<T>(
    private val annotation: Equal,
    private val instance: T,
    private val property: KProperty1<T, Any>
) {
    operator fun invoke() {
        // A MessageType compares by its wire name (e.g. CRes), anything else by toString. A
        // mismatch is an invalid-message error (101), not invalid-format.
        val actual = when (val value = property.get(instance)) {
            is MessageType -> value.value
            else -> value.toString()
        }
        if (actual != annotation.value) {
            throw SDKProtocolException.invalidMessage(property.name)
        }
    }
}
