/*
 * Runs a card challenge session for a screen. Each request runs on a view-model coroutine, which
 * calls repository on the IO dispatcher to send and validate it, and the outcome is posted to
 * events as a Result. Outcomes also go to the optional statusReceiver: completion, cancellation,
 * runtime errors, protocol errors and time-outs. Protocol failures are not posted directly but
 * answered with an error message request through ErrorMessageLoader. The time-out watch is started
 * only from startChallenge, once its request finishes; the watch and any running request end when
 * the view model is cleared.
 */
package app.challenge.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.data.models.ChallengeCancelSource
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ChallengeNoDataEntry
import co.solvilix.android.threeds.data.models.ErrorCode
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKProtocolException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ErrorMessage
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import co.solvilix.android.threeds.parameters.ErrorMessageParameters
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The receiver is nullable; every callback below is skipped when it is null, while events still
 * receive results.
 */
class ChallengeViewModel internal constructor(
    val challengeInfo: ChallengeInformation,
    private val statusReceiver: ChallengeStatusReceiver?,
    internal val repository: ChallengeHandler
) : ViewModel() {

    /**
     * Written with postValue from IO-dispatcher code, so observers get results on the main thread.
     * A success carries the event type, so a cancel reply can be told from a challenge reply.
     */
    private val eventResult = MutableLiveData<Result<ChallengeEvent>>()
    val events: MutableLiveData<Result<ChallengeEvent>> = eventResult

    /**
     * Fires once the time-out error message request has finished, not at the moment the delay runs
     * out.
     */
    private val timeoutSignal = MutableLiveData<Unit>()
    val timeoutSignalOut: MutableLiveData<Unit> = timeoutSignal

    /**
     * Read once when the view model is built, so later changes to the default config do not alter
     * the watch.
     */
    private val sdkMaxTimeoutMillis = ThreeDSConfig.default.sdkMaximumTimeoutMillis

    override fun onCleared() {
        // cancel existing Coroutines when ViewModel is cleared
        viewModelScope.cancel()
        super.onCleared()
    }

    private fun reportRuntimeError(exception: Exception) {
        // A null exception message becomes "Unknown error." so the event always has text.
        statusReceiver?.runtimeError(RuntimeErrorEvent(errorMessage = exception.message ?: "Unknown error."))
    }

    private fun notifyRuntimeError(event: RuntimeErrorEvent) {
        statusReceiver?.runtimeError(event)
    }

    internal fun notifyProtocolError(error: ErrorMessage) {
        statusReceiver?.protocolError(ProtocolErrorEvent(challengeInfo.sdkTransID, error))
    }

    private fun notifyCompleted(transactionStatus: TransactionStatus?) {
        // A missing transStatus is reported as NOT_AUTHENTICATED.
        statusReceiver?.completed(
            CompletionEvent(
            challengeInfo.sdkTransID,
            transactionStatus ?: TransactionStatus.NOT_AUTHENTICATED
        ))
    }

    fun startChallenge() {
        // The time-out watch is chained to this job's completion, so it starts after the first
        // request ends, whether that request succeeded, failed or was cancelled.
        performChallengeEvent(
            ChallengeEventType.CHALLENGE,
            ChallengeParameters(challengeInfo)
        ).invokeOnCompletion { startTimeoutWatch() }
    }

    fun sendChallengeWithEntry(entry: String?, whitelistingDataEntry: WhitelistingDataEntry?) {
        // A null or blank entry is sent as no data. For example, "  " gives challengeDataEntry
        // null and challengeNoEntry NO_DATA_ENTRY, while "1234" gives the reverse, so exactly one
        // of the two is set.
        val params = ChallengeParameters(challengeInfo).copy(
            challengeDataEntry = if (!entry.isNullOrBlank()) entry else null,
            challengeNoEntry = if (entry.isNullOrBlank()) ChallengeNoDataEntry.NO_DATA_ENTRY else null,
            whitelistingDataEntry = whitelistingDataEntry
        )
        performChallengeEvent(ChallengeEventType.CHALLENGE, params)
    }

    fun cancelChallenge() {
        // Entry fields are cleared so a cancel carries only the cardholder cancel source.
        // cancelled() runs when the job completes, whatever the request result.
        performChallengeEvent(
            ChallengeEventType.CANCEL,
            ChallengeParameters(challengeInfo).copy(
                challengeCancel = ChallengeCancelSource.CARDHOLDER_CANCEL,
                challengeDataEntry = null,
                challengeNoEntry = null
            )
        ).invokeOnCompletion { statusReceiver?.cancelled() }
    }

    /**
     * Launches the error message request for the given parameters.
     */
    private fun launchErrorMessageRequest(params: ErrorMessageParameters) =
            viewModelScope.launch { ErrorMessageLoader(viewModel = this@ChallengeViewModel, params) }

    /**
     * This method is called to perform a challenge event request.
     * Used for any challenge requests like [ChallengeEventType.CHALLENGE] and [ChallengeEventType.CANCEL]
     * @param type the type of challenge event [ChallengeEventType]
     * @param data the challenge request parameter object [ChallengeParameters] used to perform the challenge request
     */
    fun performChallengeEvent(
        type: ChallengeEventType,
        data: ChallengeParameters
    ): Job = viewModelScope.launch {

        try {
            withContext(Dispatchers.IO) {
                val result = repository.sendChallengeRequest(data)
                repository.validateChallengeResponse(result)

                // notify the challenge completion state if this is expected
                val indicator = result.challengeCompletionInd
                // A cancel reply never triggers completed(), even if it marks the challenge
                // complete, so a cancel is not also reported as a completion.
                if (indicator == ChallengeCompletionIndicator.CHALLENGE_COMPLETED &&
                    type != ChallengeEventType.CANCEL) {
                    notifyCompleted(result.transStatus)
                }

                // Posted only after validation and any completion callback, so observers never
                // receive a response that failed validation.
                eventResult.postValue(Result.success(ChallengeEvent(type, result)))
            }
        } catch (e: SDKRuntimeException) {
            // Runtime failures go to both the receiver and events, unlike protocol exceptions.
            reportRuntimeError(e)
            eventResult.postValue(Result.failure(e))
        } catch (e: SDKProtocolException) {
            // Report a transaction time-out through the runtime error callback.
            if (e.errorCode == ErrorCode.TransactionTimedOut) {
                notifyRuntimeError(RuntimeErrorEvent(
                    errorCode = e.errorCode.value,
                    errorMessage = e.errorDescription))
            }

            // Protocol errors are answered with an error message request; ErrorMessageLoader then
            // posts the failure to events.
            launchErrorMessageRequest(ErrorMessageParameters(challengeInfo, e))
        } catch (e: ErrorMessage) {
            // An ErrorMessage thrown while sending or validating is reported as a protocol error
            // tagged with this transaction's sdkTransID.
            notifyProtocolError(e)

            eventResult.postValue(Result.failure(e))
        } catch (e: CancellationException) {
            // Rethrown ahead of the generic Exception branch, so clearing the view model cancels
            // quietly instead of reporting a runtime error.
            throw e
        } catch (e: Exception) {
            reportRuntimeError(e)
            eventResult.postValue(Result.failure(e))
        }
    }

    /**
     * This is to launch a timeout logic which lives (just) as long as the [CoroutineScope]
     * of the holding [ViewModel]. It currently cannot be canceled otherwise.
     */
    private fun startTimeoutWatch() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The delay is where cancellation takes effect: if the scope is cancelled first,
                // neither timedout() nor the error request happens.
                delay(sdkMaxTimeoutMillis)
                statusReceiver?.timedout()

                // build a time-out error to report once the maximum time-out is exceeded
                val timeoutError = SDKProtocolException.transactionTimedOut()
                    .copy(errorDescription = "The SDK Maximum time-out is exceeded.",
                        errorDetail = "Transaction timed-out.")

                // Returns at once with a Job launched in viewModelScope, so the IO block ends
                // while the request still runs; timeoutSignal waits on that job.
                launchErrorMessageRequest(ErrorMessageParameters(challengeInfo, timeoutError))
                    .invokeOnCompletion {
                        timeoutSignal.postValue(Unit)
                    }
            }
        }
    }
}
