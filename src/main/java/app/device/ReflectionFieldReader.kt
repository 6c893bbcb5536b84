package app.device

import java.lang.reflect.Field
import kotlin.reflect.KClass

/**
 * Utility wrapper for reading Java static field values via reflection.
 *
 */
object ReflectionFieldReader {

    /**
     * getInt is called with the KClass as the receiver. For a static field the receiver is
     * ignored, and a field that is not an int gives null, so it never matches SDK_INT.
     */
    fun readIntField(field: Field, receiver: KClass<*>): Int? = try {
        field.getInt(receiver)
    } catch (e: IllegalArgumentException) {
        null
    }
}
