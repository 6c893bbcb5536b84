package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException

/**
 * Configuration parameters, each keyed by a group and a name.
 */
interface ConfigParameters {
    /** Adds a parameter; throws if one with the same group and name exists. */
    @Throws(InvalidInputException::class)
    fun addParam(groupName: String?, paramName: String, paramValue: String)

    /** Returns the value, or null when there is no such parameter. */
    fun getParamValue(groupName: String?, paramName: String): String?

    /** Removes the parameter and returns its value, or null when there was none. */
    fun removeParam(groupName: String?, paramName: String): String?
}
