/*
 * Checks ConfigParametersImpl as a store keyed by group and name: adding, reading and removing a
 * parameter, and refusing a second add under the same key.
 */
package co.solvilix.android.threeds.parameters

import co.solvilix.android.threeds.errors.InvalidInputException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class ConfigParametersImplTest {

    @Test
    fun addReadAndRemoveParameter() {
        val params = ConfigParametersImpl()
        params.addParam("ui", "theme", "dark")

        assertEquals("dark", params.getParamValue("ui", "theme"))
        assertEquals("dark", params.removeParam("ui", "theme"))
        // Reading or removing an absent parameter gives null rather than throwing.
        assertNull(params.getParamValue("ui", "theme"))
        assertNull(params.removeParam("ui", "theme"))
    }

    @Test
    fun duplicateGroupAndNameIsRefusedButOtherGroupIsNot() {
        val params = ConfigParametersImpl()
        params.addParam("ui", "theme", "dark")

        // The refused add leaves the first value in place.
        assertThrows(InvalidInputException::class.java) { params.addParam("ui", "theme", "light") }
        assertEquals("dark", params.getParamValue("ui", "theme"))

        // A null group is a group of its own, so the same name can be added there.
        params.addParam(null, "theme", "light")
        assertEquals("light", params.getParamValue(null, "theme"))
    }
}
