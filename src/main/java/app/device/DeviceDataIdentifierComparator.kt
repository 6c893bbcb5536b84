package app.device

import co.solvilix.android.threeds.data.DeviceData

/**
 * Comparator that orders DeviceData instances alphabetically by their identifier.
 *
 */
class DeviceDataIdentifierComparator<T : DeviceData> : Comparator<T> {
    /**
     * The comparison is on identifier strings, so "A028" comes before "C002". Equal identifiers
     * keep their list order because the sort is stable.
     */
    override fun compare(o1: T, o2: T) = compareValues(o1.identifier, o2.identifier)
}
