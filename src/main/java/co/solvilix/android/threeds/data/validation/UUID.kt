/*
 * Checks that a string field is a hyphenated UUID and throws an invalid-format error naming the
 * property when it is not.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

/** The string field must be a UUID in its canonical 8-4-4-4-12 hexadecimal form. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class UUID

internal class UUIDValidator<T>(
    private val instance: T,
    private val property: KProperty1<T, String>
) {
    operator fun invoke() {
        // matches needs the whole string to fit, so a UUID with braces or spaces around it fails,
        // while either letter case passes.
        if (!PATTERN.matches(property.get(instance))) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }

    private companion object {
        val PATTERN = Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}")
    }
}
