package app.challenge.ui

import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.CancellationException

/**
 * Sends the SDK's Error message to the ACS, then ends the challenge screen with a failed event.
 * The status receiver gets the error as a protocol error unless it is a time-out, which the view
 * model already reported (timedout or runtimeError).
 */
internal object ErrorMessageLoader {
    suspend operator fun invoke(viewModel: ChallengeViewModel, params: ErrorMessageParameters) {
        try {
            viewModel.repository.sendErrorMessage(params)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the coroutine stops, instead of being swallowed by the
            // catch below.
            throw e
        } catch (e: Exception) {
            // The ACS need not answer an Error message; a failed send changes nothing here.
        }
        val error = with(params) {
            ErrorMessage(messageType, messageVersion, threeDSServerTransID, acsTransID, dsTransID, sdkTransID,
                errorCode, errorMessageType, errorComponent, errorDescription, errorDetail)
        }
        // Time-outs were already reported by the view model, so reporting them here would report
        // them twice.
        if (params.errorCode != ErrorCode.TransactionTimedOut) viewModel.notifyProtocolError(error)
        // The failure is posted whether or not the send succeeded.
        viewModel.events.postValue(Result.failure(error))
    }
}
