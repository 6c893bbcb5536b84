package co.solvilix.android.threeds.data

import co.solvilix.android.threeds.errors.DataParameterUnavailability

/**
 * resultString holds either the success text or the failure reason's code.
 */
sealed class Result(val resultString: String) {
	data class Success(val result: String) : Result(result)
	data class Failure(val reason: DataParameterUnavailability) : Result(reason.code)
}

/**
 * A null or blank value becomes a NullOrBlankValue failure, anything else a success.
 */
fun String?.toResult(): Result =
	if (isNullOrBlank()) Result.Failure(DataParameterUnavailability.NullOrBlankValue) else Result.Success(this)
