/*
 * Holds one warning as a short code, a readable message and a severity.
 */
package integrity

data class Warning(
    val id: String,
    val message: String,
    val severity: Severity
)
