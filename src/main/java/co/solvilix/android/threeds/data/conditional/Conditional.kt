package co.solvilix.android.threeds.data.conditional

import kotlin.reflect.KClass

/**
 * Names the [Conditionable] that checks the annotated class's conditional rules; ConditionalInvocation
 * runs it.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Conditional(val using: KClass<out Conditionable<*>>)
