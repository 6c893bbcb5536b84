/*
 * Two fixed severity levels, High and Medium, used to rank warnings.
 */
package integrity

sealed class Severity {
    object High : Severity()
    object Medium : Severity()
}
