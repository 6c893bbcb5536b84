/*
 * Keeps configuration values in an in-memory list keyed by group plus name. addParam refuses a key
 * that is already present. getParamValue and removeParam find the key by a linear scan and return
 * its value, or null when nothing matches.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException
import co.solvilix.android.threeds.errors.InvalidInputTypes

class ConfigParametersImpl : ConfigParameters {

    data class Param(
        val group: String? = DEFAULT_GROUP,
        val name: String,
        val value: String,
    )

    private fun isSame(param: Param, secondParam: Param) =
        param.name == secondParam.name && param.group == secondParam.group

    private fun paramExists(list: ArrayList<Param>, param: Param) =
        list.any { isSame(it, param) }

    /**
     * The probe Param has an empty value only so that isSame can be reused, and isSame ignores
     * value.
     */
    private fun getParam(list: List<Param>, group: String?, name: String): Param? =
        list.firstOrNull { isSame(it, Param(name = name, value = "", group = group)) }

    private fun removeParam(list: ArrayList<Param>, group: String?, name: String): Param? {
        val removedParam = list.firstOrNull { isSame(it, Param(name = name, value = "", group = group)) }
        removedParam ?: return null
        list.remove(removedParam)
        return removedParam
    }

    private val params = arrayListOf<Param>()

    @Throws(InvalidInputException::class)
    override fun addParam(
        groupName: String?,
        paramName: String,
        paramValue: String,
    ) {
        val param = Param(group = groupName, name = paramName, value = paramValue)
        // Adding ("ui", "color", "red") and then ("ui", "color", "blue") throws Duplicate on the
        // second call, but the same name under another group is accepted.
        if (paramExists(params, param)) {
            throw InvalidInputException(InvalidInputTypes.Duplicate.message)
        }
        params.add(param)

    }

    override fun getParamValue(groupName: String?, paramName: String) =
        getParam(params, groupName, paramName)?.value

    override fun removeParam(groupName: String?, paramName: String) =
        removeParam(params, groupName, paramName)?.value

    companion object {
        /**
         * Applies only when a Param is built without a group argument. addParam passes groupName
         * straight through, so a null group is kept as its own key, separate from this one.
         */
        private const val DEFAULT_GROUP = "default-group"
    }
}
