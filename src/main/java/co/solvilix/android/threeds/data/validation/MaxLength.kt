/*
 * Caps a string field's length; the validator reads the property from an instance and throws an
 * invalid-format error naming it.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

/** The string field may hold at most [length] characters. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxLength(val length: Int)

internal class MaxLengthValidator<T>(
    private val annotation: MaxLength,
    private val instance: T,
    private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        // A value exactly at the limit passes, and one more character throws.
        if (property.get(instance).length > annotation.length) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }
}
