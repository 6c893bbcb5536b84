/*
 * Exposes a list of warnings, such as the one IntegrityChecker builds from device checks.
 */
package integrity

interface WarningProvider {
    val warnings: List<Warning>
}
