package co.solvilix.android.threeds.data.conditional

import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.MessageExtension
import kotlin.reflect.full.memberProperties

/**
 * Walks an object and the values reachable through its properties, running the validator named by
 * each Conditional annotation it finds.
 */
class ConditionalInvocation<T> {
	private fun invokeConditionalClass(conditionClass: Conditional, data: T) {
		// A validator class not listed here is ignored without error.
		val current: Conditionable<*>? = when (conditionClass.using) {
			ChallengeResponseConditional::class -> ChallengeResponseConditional(data as ChallengeResponse)
			MessageExtensionConditional::class -> MessageExtensionConditional(data as MessageExtension)
			else -> null
		}
		current?.invoke()
	}

	operator fun invoke(data: T) {

		val currentClass = (data as Any).javaClass
		// Use custom annotation class to bind a validation class
		if (currentClass.isAnnotationPresent(Conditional::class.java)) {
			val conditionClass: Conditional = currentClass.getAnnotation(Conditional::class.java) ?: return
			invokeConditionalClass(conditionClass, data)
		}
		// Query through the properties.
		currentClass.kotlin.memberProperties.forEach {
			val value: Any? = it.get(data) // Gets the property value
			if (value != null) {
				val valueClass = value::class.java
				// Query with custom annotation classes again
				if (valueClass.isAnnotationPresent(Conditional::class.java)) {
					// Call it recursively with the value of the property
					invoke(value as T)
				}

				// Each non-null list element is walked as well, so annotated items inside lists
				// are validated too.
				if (value is List<*>) {
					value.filterNotNull().forEach { v ->
						this(v as T)
					}
				}
			}
		}
	}
}
