/*
 * Captures Map<String, Any> as a full generic type for Jackson readers.
 */
package app.threeds

import com.fasterxml.jackson.core.type.TypeReference

internal class MapTypeReference : TypeReference<Map<String, Any>>()
