/*
 * Runs one 3-D Secure challenge screen: it reads ChallengeInformation from the launching Intent,
 * builds a ChallengeViewModel and starts the challenge, then reacts to every Result the view model
 * emits. A completed response finishes the activity, a not-completed one swaps in a fragment
 * picked by the ACS UI type, and failures or timeout signals finish it. Fragment callbacks turn
 * user input into new challenge requests sent through the same view model. A ProgressView covers
 * each round trip: it is shown before a request and dismissed, honouring its minimum show time,
 * before the response is handled.
 */
package co.solvilix.android.threeds.challenge

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.challenge.ui.ChallengeFragment
import app.challenge.ui.ChallengeFragmentFactory
import app.challenge.ui.ChallengeViewListener
import app.challenge.ui.ChallengeViewModel
import app.challenge.ui.ChallengeViewModelFactory
import app.challenge.ui.HtmlChallengeFragment
import app.challenge.ui.MultiSelectChallengeFragment
import app.challenge.ui.OutOfBandChallengeFragment
import app.challenge.ui.SingleSelectFragment
import app.challenge.ui.SingleTextInputChallenge
import app.challenge.ui.TextInputFragment
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.core.ChallengeStatusReceiver
import co.solvilix.android.threeds.core.ThreeDSConfig
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeCompletionIndicator
import co.solvilix.android.threeds.data.models.ChallengeEvent
import co.solvilix.android.threeds.data.models.ChallengeEventType
import co.solvilix.android.threeds.data.models.ChallengeInformation
import co.solvilix.android.threeds.data.models.ResendChallenge
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import co.solvilix.android.threeds.errors.SDKRuntimeException
import co.solvilix.android.threeds.events.RuntimeErrorEvent
import co.solvilix.android.threeds.parameters.ChallengeParameters
import com.ults.listeners.BaseSdkChallenge
import com.ults.listeners.SdkChallengeInterface

class ChallengeActivity :
        AppCompatActivity(),
        ChallengeViewListener,
        SdkChallengeInterface {

    /**
     * Set in onCreate from the Intent extra; if the extra is missing, onCreate throws before
     * anything else reads it.
     */
    private lateinit var challengeInfo: ChallengeInformation
    /**
     * Nullable so that the fragment callbacks become no-ops when view model creation fails inside
     * the try block in onCreate.
     */
    private var challengeViewModel: ChallengeViewModel? = null
    private lateinit var viewModelFactory: ChallengeViewModelFactory

    private val uiCustomization: UiCustomization? by lazy {
        ThreeDSConfig.default.uiCustomization
    }

    private val progressDialog: ProgressView by lazy {
        ProgressView.newInstance(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Must be set before super.onCreate, because the FragmentManager recreates saved fragments
        // there and needs this factory to build them.
        supportFragmentManager.fragmentFactory = ChallengeFragmentFactory()

        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout and the action bar pick it up.
        val theme = uiCustomization?.theme
        if (theme != null) setTheme(theme)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_challenge)

        // This throw sits outside the try below, so a missing extra ends onCreate with an
        // exception rather than a runtimeError report to challengeStatusReceiver.
        challengeInfo = intent.getParcelableExtra(EXTRA_CHALLENGE_PARAMETERS)
                ?: throw SDKRuntimeException("Could not found $EXTRA_CHALLENGE_PARAMETERS in Intent's data")

        // Covers the initial request started by startChallenge; handleChallengeResponse dismisses
        // it when the first result arrives.
        showProcessingDialog()

        title = getString(R.string.challenge_activity_title)

        // Apply toolbar customization
        supportActionBar?.let { actionBar ->
            val toolbarCustomization = uiCustomization?.toolbarCustomization
            toolbarCustomization?.applyStyleToActionBar(actionBar)
        }

        // Any exception from building the factory or view model, or from starting the challenge,
        // is reported through finishWithRuntimeErrorEvent, which then finishes the activity.
        try {
            viewModelFactory = ChallengeViewModelFactory(challengeInfo, challengeStatusReceiver)
            challengeViewModel = ViewModelProvider(this, viewModelFactory)[ChallengeViewModel::class.java]
            observeData()
            challengeViewModel?.startChallenge()
        } catch (e: Exception) {
            finishWithRuntimeErrorEvent(e)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_challenge, menu)
        val item = menu?.findItem(R.id.cancel_menu)

        uiCustomization?.toolbarCustomization?.let { toolbarCustomization ->
            item?.let { cancelItem -> toolbarCustomization.applyStyleToCancelMenu(this, cancelItem) }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Shows the processing dialog before asking the view model to cancel, so the screen is
            // covered while the cancellation is processed.
            R.id.cancel_menu -> {
                showProcessingDialog()
                onChallengeCancelled()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onHtmlDataEntrySubmitted(htmlDataEntry: String?) {
        challengeViewModel?.let { viewModel ->
            val challengeParameters = ChallengeParameters(viewModel.challengeInfo)
            val newChallengeParameters = challengeParameters.copy(
                    challengeHTMLDataEntry = htmlDataEntry,
                    challengeDataEntry = null,
                    challengeNoEntry = null,
            )
            viewModel.performChallengeEvent(
                    type = ChallengeEventType.CHALLENGE,
                    data = newChallengeParameters
            )
        }
    }

    override fun onResendChallengeInfo(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.let { viewModel ->
            val challengeParameters = ChallengeParameters(viewModel.challengeInfo)
            // Keeps all other base fields and adds the resend flag plus the optional whitelisting
            // answer.
            val newChallengeParameters = challengeParameters.copy(
                    resendChallenge = ResendChallenge.RESEND,
                    whitelistingDataEntry = whitelistingDataEntry,
            )
            viewModel.performChallengeEvent(
                    type = ChallengeEventType.CHALLENGE,
                    data = newChallengeParameters
            )
        }
    }

    override fun onOOBChallengeContinue(whitelistingDataEntry: WhitelistingDataEntry?) {
        challengeViewModel?.let { viewModel ->
            val challengeParameters = ChallengeParameters(viewModel.challengeInfo)
            // Marks oobContinue and clears both entry fields, so the request only signals that the
            // user finished the out-of-band step.
            val newChallengeParameters = challengeParameters.copy(
                    challengeDataEntry = null,
                    oobContinue = true,
                    challengeNoEntry = null,
                    whitelistingDataEntry = whitelistingDataEntry,
            )
            viewModel.performChallengeEvent(
                    type = ChallengeEventType.CHALLENGE,
                    data = newChallengeParameters
            )
        }
    }

    override fun onDataEntrySubmitted(
            dataEntry: String?,
            whitelistingDataEntry: WhitelistingDataEntry?,
    ) {
        challengeViewModel?.sendChallengeWithEntry(
                entry = dataEntry,
                whitelistingDataEntry = whitelistingDataEntry,
        )
    }

    private fun showProcessingDialog() {
        // The configured minimum keeps the dialog visible even when a response arrives quickly;
        // calling this while already shown restarts that minimum.
        progressDialog.show(
                minimumShowTime = ThreeDSConfig.default.challengeProcessingScreenMinimumTime
        )
    }

    private fun dismissProcessingDialog(callback: (() -> Unit)? = null) {
        progressDialog.dismiss {
            callback?.invoke()
        }
    }

    private fun observeData() {
        // Observed with the activity as lifecycle owner, so results are delivered only while the
        // activity is at least started.
        challengeViewModel?.events?.observe(this) { result ->
            handleChallengeResponse(result)
        }

        // Any emission finishes the activity; the emitted value is ignored.
        challengeViewModel?.timeoutSignalOut?.observe(this) {
            finish()
        }
    }

    private fun handleChallengeResponse(response: Result<*>) {
        // The response is handled inside the dismissal callback, so finishing or swapping
        // fragments happens only after the dialog is gone. A failed Result goes to
        // onChallengeFailure; otherwise the value is cast to ChallengeEvent, and a success holding
        // any other type throws ClassCastException.
        dismissProcessingDialog {
            response.exceptionOrNull()?.let {
                onChallengeFailure(it)
            } ?: onChallengeSuccess(response.getOrNull() as ChallengeEvent)
        }
    }

    override fun onDestroy() {
        // Dialog's plain dismiss closes the dialog at once without the minimum-time delay, so the
        // window is not left attached to a destroyed activity.
        progressDialog.dismiss()
        super.onDestroy()
    }

    private fun onChallengeSuccess(challengeEvent: ChallengeEvent) {
        val challengeResponse = challengeEvent.challengeResponse
        // Any other indicator value leaves the current fragment in place.
        when (challengeResponse.challengeCompletionInd) {
            ChallengeCompletionIndicator.CHALLENGE_COMPLETED -> finish()
            ChallengeCompletionIndicator.CHALLENGE_NOT_COMPLETED -> showChallengeFragment(challengeResponse)
            else -> Unit
        }
    }

    private fun showChallengeFragment(challengeResponse: ChallengeResponse) {
        // An unlisted UI type yields null, and the current fragment stays on screen.
        val challengeFragmentClass = when (challengeResponse.acsUiType) {
            ACSUiType.TEXT -> TextInputFragment::class.java
            ACSUiType.SINGLE_SELECT -> SingleSelectFragment::class.java
            ACSUiType.MULTI_SELECT -> MultiSelectChallengeFragment::class.java
            ACSUiType.OOB -> OutOfBandChallengeFragment::class.java
            ACSUiType.HTML -> HtmlChallengeFragment::class.java
            else -> null
        }

        if (challengeFragmentClass != null) {

            // Instantiating through the activity's factory uses the same path as fragments
            // restored after recreation.
            val fragment = supportFragmentManager.fragmentFactory.instantiate(
                    classLoader,
                    challengeFragmentClass.name
            )
            fragment.arguments = Bundle().apply {
                putParcelable(ChallengeFragment.ARGUMENT_CHALLENGE, challengeResponse)
            }

            (fragment as? ChallengeFragment)?.listener = this

            // Using replace keeps exactly one challenge fragment in fragment_container.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit()
        }
    }

    private fun onChallengeFailure(e: Throwable) {
        finish()
    }

    fun onChallengeCancelled() {
        challengeViewModel?.cancelChallenge()
    }

    /**
     * Returns the first attached fragment that implements BaseSdkChallenge; when there is none, it
     * returns a new SingleTextInputChallenge wrapping this activity.
     */
    override fun getCurrentChallenge(): BaseSdkChallenge {
        val currentChallenge = supportFragmentManager
                .fragments
                .firstOrNull { it is BaseSdkChallenge }
        return (currentChallenge ?: SingleTextInputChallenge(this)) as BaseSdkChallenge
    }

    override fun onProcessingScreenDismiss() {
        dismissProcessingDialog()
    }

    override fun onProcessingScreenShow() {
        showProcessingDialog()
    }

    private fun finishWithRuntimeErrorEvent(e: Exception) {
        // If no receiver is set, nothing is reported, but the activity still finishes. An
        // exception without a message is reported as "Unknown error.".
        challengeStatusReceiver?.runtimeError(
                RuntimeErrorEvent(
                        errorMessage = e.message ?: "Unknown error.",
                )
        )
        finish()
    }

    companion object {
        const val EXTRA_CHALLENGE_PARAMETERS =
                "co.solvilix.android.threeds.challenge.challenge_information"

        /**
         * Static and mutable, shared by every instance; it is read when the view model factory is
         * built and when a runtime error is reported.
         */
        @JvmField
        var challengeStatusReceiver: ChallengeStatusReceiver? = null
    }
}
