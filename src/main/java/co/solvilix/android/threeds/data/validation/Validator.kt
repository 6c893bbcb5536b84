/*
 * Validates a model object by reflection: it walks its Kotlin properties, recurses into lists and
 * into nested MessageExtension or ImageInfo values, runs the check for each annotation on the
 * matching Java field, then applies conditional rules to the whole instance.
 */
package co.solvilix.android.threeds.data.validation

import co.solvilix.android.threeds.data.ImageInfo
import co.solvilix.android.threeds.data.conditional.ConditionalInvocation
import co.solvilix.android.threeds.data.models.MessageExtension
import co.solvilix.android.threeds.errors.SDKProtocolException
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties

internal class Validator {

    /**
     * These classes are matched by exact runtime class, so only direct instances of them, not
     * subclasses, are recursed into as single values.
     */
    private val validatableClasses: List<Class<*>> by lazy {
        listOf(MessageExtension::class.java, ImageInfo::class.java)
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(SDKProtocolException::class)
    fun <T> validate(instance: T) {
        val kPropertyList = (instance as Any)::class.memberProperties as Collection<KProperty1<T, *>>
        // Annotations are read from the Java fields declared on the runtime class itself, and are
        // joined to the Kotlin properties by name below.
        val propertyList = instance.javaClass.declaredFields
        for (kProperty in kPropertyList) {
            // A null value skips every check for that property, including its annotation checks.
            val prop = kProperty.get(instance) ?: continue
            // Each non-null element is validated recursively whatever its type, and the list
            // itself still goes on to the annotation checks, such as MaxItem.
            if (prop is List<*>) {
                prop.forEach { element ->
                    element?.let { validate(it) }
                }
            }
            if (validatableClasses.contains(prop.javaClass)) {
                validate(prop)
            }
            // A property with no field of that name declared on this class, such as an inherited
            // one, gets no annotation checks.
            val property = propertyList.firstOrNull { it.name == kProperty.name } ?: continue
            if (property.isAnnotationPresent(MaxLength::class.java)) {
                property.getAnnotation(MaxLength::class.java)?.let {
                    MaxLengthValidator(it, instance, kProperty as KProperty1<T, String>).invoke()
                }
            }
            if (property.isAnnotationPresent(Length::class.java)) {
                property.getAnnotation(Length::class.java)?.let {
                    LengthValidator(it, instance, kProperty as KProperty1<T, String>).invoke()
                }
            }
            if (property.isAnnotationPresent(UUID::class.java)) {
                UUIDValidator(instance, kProperty as KProperty1<T, String>).invoke()
            }
            if (property.isAnnotationPresent(NotEmpty::class.java)) {
                NotEmptyValidator(instance, kProperty as KProperty1<T, String>).invoke()
            }
            if (property.isAnnotationPresent(Equal::class.java)) {
                property.getAnnotation(Equal::class.java)?.let {
                    EqualValidator(it, instance, kProperty as KProperty1<T, Any>).invoke()
                }
            }
            if (property.isAnnotationPresent(MaxItem::class.java)) {
                property.getAnnotation(MaxItem::class.java)?.let {
                    MaxItemValidator(it, instance, kProperty as KProperty1<T, List<*>>).invoke()
                }
            }
        }
        // This runs only after every property, nested values included, has passed its own checks.
        ConditionalInvocation<T>().invoke(instance)
    }
}
