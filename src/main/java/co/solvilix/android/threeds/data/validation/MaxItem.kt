/*
 * Caps the item count of a list field; the validator reads the list from an instance and throws an
 * invalid-format error above the cap.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1

/** The list field may hold at most [size] items. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class MaxItem(val size: Int)

internal class MaxItemValidator<T>(
    private val annotation: MaxItem,
    private val instance: T,
    private val property: KProperty1<T, List<*>>
) {
    operator fun invoke() {
        // The check is a strict greater-than, so with a size of 10, ten items pass and eleven
        // throw.
        if (property.get(instance).size > annotation.size) {
            throw SDKProtocolException.invalidFormat(property.name)
        }
    }
}
