/*
 * Connects a 3-D Secure session to a caller-supplied ThreeDSListener. createTransaction must run
 * first to obtain the session. startAuthentication then builds authentication parameters, posts
 * them to the given URL on the coroutine scope and routes the response. A frictionless success is
 * reported as completed. A challenge is handed to the session's own challenge flow, with this
 * object as the ChallengeStatusReceiver. Errors thrown along the way reach onFailure as
 * SDKRuntimeException. Because the listener is nullable and can be swapped through setListener,
 * any result that arrives while it is null is dropped.
 */
package app.auth

import android.app.Activity
import co.solvilix.android.threeds.ThreeDSListener
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.data.AuthenticationResponse
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.TransactionStatus
import co.solvilix.android.threeds.errors.SDKNotInitializedException
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.CompletionEvent
import co.solvilix.android.threeds.events.ProtocolErrorEvent
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import app.threeds.AuthenticationRequest
import app.threeds.CoroutineScopeHolder
import app.threeds.SdkManagerImpl
import app.threeds.ThreeDSClient
import app.threeds.ThreeDsSession
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.IOException
import java.security.GeneralSecurityException

class ThreeDSController internal constructor(
    private val activity: Activity,
    private val threeDsService: SdkManagerImpl,
    private var listener: ThreeDSListener? = null,
    private val client: ThreeDSClient,
    private val coroutineScope: CoroutineScope
) : ChallengeStatusReceiver {
    /**
     * Holds the session from createTransaction. Until that call, reading it throws
     * UninitializedPropertyAccessException. Inside startAuthentication that exception is caught
     * and reported as a generic failure, while startChallenge and close let it propagate.
     */
    private lateinit var transaction: ThreeDsSession


    /**
     * The cancelled and timedout callbacks carry no event, so each is wrapped in an
     * SDKRuntimeException with a fixed message before reaching onFailure.
     */
    override fun cancelled() {
        listener?.onFailure(SDKRuntimeException("Authentication was cancelled."))
    }

    override fun completed(completionEvent: CompletionEvent) {
        listener?.onCompleted(completionEvent)
    }

    override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
        listener?.onFailure(protocolErrorEvent)
    }

    override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
        listener?.onFailure(runtimeErrorEvent)
    }

    override fun timedout() {
        listener?.onFailure(SDKRuntimeException("Authentication was timed out."))
    }

    fun setListener(listener: ThreeDSListener?) {
        this.listener = listener
    }

    /**
     * Supplies a default client from the factory and a scope from a new CoroutineScopeHolder. The
     * listener stays null until setListener is called.
     */
    internal constructor(
        activity: Activity,
        @Suppress("OPT_IN_WARNING") threeDsService: SdkManagerImpl
    ) : this(
        activity,
        threeDsService,
        client = ThreeDSClient.Factory.create(),
        coroutineScope = CoroutineScopeHolder().scope
    )

    @Throws(SDKNotInitializedException::class, IOException::class, GeneralSecurityException::class)
    fun createTransaction() {
        // Each call replaces the stored session with a newly created one.
        transaction = threeDsService.createSession()
    }

    /**
     * Start the 3-D Secure 2 authentication process to the `authorize` endpoint.
     *
     * @param authorizeUrl The authorize URL to send the authentication request to.
     */
    fun startAuthentication(authorizeUrl: String) {
        // Returns at once; the outcome reaches the caller only through the listener.
        coroutineScope.launch {
            try {
                val authParams = transaction.createAuthenticationParameters()
                val request = AuthenticationRequest(authorizeUrl, authParams)
                val authenticationResponse = client.send(request)
                when (authenticationResponse.status) {
                    // A success must carry ares.sdkTransID. If it is null, requireNotNull throws
                    // IllegalArgumentException, which the generic catch below turns into
                    // "Authentication request has failed."
                    AuthenticationResponse.AuthenticationStatus.SUCCESS -> notifyCompleted(
                        completionEvent = CompletionEvent(
                            sdkTransactionID = requireNotNull(authenticationResponse.ares?.sdkTransID) {
                                "sdkTransID must not be null."
                            },
                            transactionStatus = TransactionStatus.AUTHENTICATED
                        )
                    )
                    // A version 1 challenge is reported through onUnsupported rather than as a
                    // failure.
                    AuthenticationResponse.AuthenticationStatus.CHALLENGE_V1 -> notifyUnsupported()
                    AuthenticationResponse.AuthenticationStatus.CHALLENGE -> startChallenge(authenticationResponse)
                    // Thrown so the catch below reports it. Since it is already an
                    // SDKRuntimeException, it is passed to the listener unchanged.
                    AuthenticationResponse.AuthenticationStatus.FAILED -> throw SDKRuntimeException("Authentication failed.")
                }
            } catch (ex: CancellationException) {
                // Rethrown so cancelling the scope stops the coroutine instead of being reported
                // as an authentication failure.
                throw ex
            } catch (ex: Exception) {
                // An SDKRuntimeException is forwarded as is; any other exception is wrapped with
                // the original kept as its cause.
                when (ex) {
                    is SDKRuntimeException -> notifyFailure(ex)
                    else -> notifyFailure(SDKRuntimeException("Authentication request has failed.", ex))
                }
            }
        }
    }

    @Throws(SDKRuntimeException::class)
    fun startChallenge(response: AuthenticationResponse) {
        // Both ARes and AReq must be present. When called from startAuthentication, these throws
        // are caught and reported through onFailure.
        val ares = response.ares ?: throw SDKRuntimeException("ARes was null.")
        val areq = response.areq ?: throw SDKRuntimeException("AReq was null.")
        // IDs and message version come from the ARes and the SDK reference number from the AReq. A
        // null acsSignedContent becomes an empty string, and threeDSRequestorAppURL is always
        // null.
        val challengeInfo = ChallengeInformation(
            threeDSServerTransactionID = ares.threeDSServerTransID,
            acsTransactionID = ares.acsTransID,
            acsSignedContent = ares.acsSignedContent.orEmpty(),
            sdkTransID = ares.sdkTransID,
            threeDSRequestorAppURL = null,
            messageVersion = ares.messageVersion,
            sdkReferenceNumber = areq.sdkReferenceNumber
        )
        // Passing this as receiver routes the challenge outcome back through the callback
        // overrides above.
        transaction.startChallenge(activity, challengeInfo, this)
    }

    /**
     * Close the transaction session.
     */
    fun close() {
        // Requires createTransaction to have run first.
        transaction.close()
    }

    private fun notifyCompleted(completionEvent: CompletionEvent) {
        listener?.onCompleted(completionEvent)
    }

    private fun notifyFailure(exception: SDKRuntimeException) {
        listener?.onFailure(exception)
    }

    private fun notifyUnsupported() {
        listener?.onUnsupported()
    }
}
