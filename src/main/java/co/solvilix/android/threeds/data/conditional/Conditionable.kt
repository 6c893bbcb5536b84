package co.solvilix.android.threeds.data.conditional

/**
 * Checks the conditional rules of [data]; invoke throws SDKProtocolException at the first broken rule.
 */
interface Conditionable<T> {
    val data: T

    /**
     * Returns normally only when every rule holds.
     */
    operator fun invoke()
}
