/*
 * Refuses an empty string field by reading it from an instance and throwing an invalid-format
 * error that names the property.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

/** A present string field must not be empty. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class NotEmpty

internal class NotEmptyValidator<T>(
    private val instance: T,
    private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        // Only length zero fails, so a string of spaces passes this check.
        if (property.get(instance).isEmpty()) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }
}
