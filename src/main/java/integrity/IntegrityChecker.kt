/*
 * Collects device warnings once, on the first read of warnings, adding one entry per failed check
 * in root, emulator, debugger order. Later reads return that same list.
 */
package integrity

class IntegrityChecker : WarningProvider {

    override val warnings: List<Warning> by lazy {
        buildList {
            if (isRooted()) add(Warning("SW01", "The device is jail broken", Severity.High))
            if (isEmulator()) add(Warning("SW03", "An emulator is being used to run the App", Severity.High))
            if (isDebuggerAttached()) add(Warning("SW04", "A debugger is attached to the App", Severity.Medium))
        }
    }
}
