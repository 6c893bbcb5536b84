/*
 * Base fragment for the native challenge screens: it inflates one shared layout, reads a
 * ChallengeResponse from its arguments once the view exists, and fills the branding images, texts,
 * buttons and info sections from it, hiding each element whose text is null or empty. Subclasses
 * plug in through createDataEntryView, getDataEntry and refreshChallengeUi. Submissions, cancel
 * and HTML data all go out through the listener. A refreshUi flag, set on pause and on saved
 * state, makes onResume call refreshChallengeUi, and two load flags gate updateBrandingZone so the
 * image area is adjusted only after both are true.
 */
package app.challenge.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import co.solvilix.android.threeds.R
import co.solvilix.android.threeds.customization.ButtonType
import co.solvilix.android.threeds.customization.RoundedButton
import co.solvilix.android.threeds.customization.UiCustomization
import co.solvilix.android.threeds.customization.applyStyleToTexts
import co.solvilix.android.threeds.data.ChallengeResponse
import co.solvilix.android.threeds.data.models.ACSUiType
import co.solvilix.android.threeds.data.models.ChallengeInfoTextIndicator
import co.solvilix.android.threeds.data.models.WhitelistingDataEntry
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ults.listeners.challenges.OutOfBandChallenge
import java.util.concurrent.atomic.AtomicBoolean
import html.HtmlSubmitCallback

/**
 * Subclasses that also implement OutOfBandChallenge get a Continue button and submit through
 * onOOBChallengeContinue instead of onDataEntrySubmitted.
 */
abstract class ChallengeFragment : Fragment(), HtmlSubmitCallback {

    /**
     * False on a fresh instance; it becomes true after any pause or when restored from saved
     * state, so only the resumes after either of those call refreshChallengeUi.
     */
    private var refreshUi: Boolean = false

    var listener: ChallengeViewListener? = null

    /**
     * Set only in onViewCreated from the ARGUMENT_CHALLENGE argument; when that argument is
     * missing it stays null, acsUiType is then null and the when below binds nothing.
     */
    var challenge: ChallengeResponse? = null
        private set
    /**
     * Value passed to onDataEntrySubmitted by submitData for non-OOB screens; the base returns
     * null, so subclasses that collect input override it.
     */
    open fun getDataEntry(): String? = null

    /**
     * Guards submitData so the listener hears of one submission per instance at most; nothing in
     * this class resets it.
     */
    protected var submitted = false

    /**
     * Resolved on first use through DefaultUiCustomizationSupplier; when it is null, every styling
     * call below is skipped and views keep their layout look.
     */
    protected val uiCustomization: UiCustomization? by lazy(DefaultUiCustomizationSupplier)

    /**
     * Looked up in the host activity rather than this fragment's view; if it is null at first
     * access, cancel only shows the processing screen.
     */
    private val cancelMenu: View? by lazy { activity?.findViewById<View>(R.id.cancel_menu) }

    /**
     * These view lookups use requireView, so each must first be read while the fragment's view
     * exists, otherwise requireView throws.
     */
    internal val issuerImage: ImageView by lazy { requireView().findViewById(R.id.issuer_image)!! }
    internal val paymentSystemImage: ImageView by lazy { requireView().findViewById(R.id.payment_system_image)!! }

    private val challengeInfoHeaderText: TextView by lazy { requireView().findViewById(R.id.challenge_info_header_text)!! }
    private val challengeInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.challenge_info_description_text)!! }
    private val challengeInfoIndicatorImage: ImageView by lazy { requireView().findViewById(R.id.challenge_info_indicator_image)!! }
    private val challengeAdditionalInfoText: TextView by lazy { requireView().findViewById(R.id.challenge_additional_info_text)!! }
    private val challengeInfoLabelText: TextView by lazy { requireView().findViewById(R.id.challenge_info_label_text)!! }
    internal val submitAuthenticationButton: RoundedButton by lazy { requireView().findViewById(R.id.submit_authentication_button)!! }
    internal val resendInfoButton: RoundedButton by lazy { requireView().findViewById(R.id.resend_info_button)!! }
    private val challengeDataEntryContainer: FrameLayout by lazy { requireView().findViewById(R.id.challenge_data_entry_container)!! }
    internal val whitelistingInfoCheckBox: CheckBox by lazy { requireView().findViewById(R.id.whitelisting_info_checkbox)!! }

    private val whyInfoLabelText: TextView by lazy { requireView().findViewById(R.id.why_info_label_text)!! }
    private val whyInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.why_info_text)!! }

    private val expandableInfoLabelText: TextView by lazy { requireView().findViewById(R.id.expandable_info_label_text)!! }
    private val expandableInfoDescriptionText: TextView by lazy { requireView().findViewById(R.id.expandable_info_text)!! }

    private val whyInfoDividerView: View by lazy { requireView().findViewById(R.id.why_info_divider)!! }

    /**
     * Both start false and must both be true before updateBrandingZone changes anything.
     */
    val issuerImageLoaded = AtomicBoolean(false)
    val paymentSystemImageLoaded = AtomicBoolean(false)

    /**
     * Instance shortcut to the companion function of the same name.
     */
    internal fun updateBrandingZone() = updateBrandingZone(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onSaveInstanceState always stores true, so any fragment recreated from saved state
        // refreshes its UI on its first resume.
        if (savedInstanceState != null) {
            refreshUi = savedInstanceState.getBoolean(REFRESH_UI_INSTANCE_STATE_KEY, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_challenge, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Marks the next resume as a return to the screen rather than its first showing.
        refreshUi = true
    }

    override fun onResume() {
        super.onResume()
        // On the first resume refreshUi is still false unless restored, so refreshChallengeUi runs
        // only on later resumes.
        if (refreshUi) {
            refreshChallengeUi()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(REFRESH_UI_INSTANCE_STATE_KEY, true)
    }

    override fun onStart() {
        super.onStart()
        // Sends a local broadcast with ACTION_HANDLE_CHALLENGE every time the fragment starts; it
        // is skipped when there is no context.
        context?.applicationContext?.let { LocalBroadcastManager.getInstance(it).sendBroadcast(Intent(ACTION_HANDLE_CHALLENGE)) }
    }

    override fun onStop() {
        // The listener is told to dismiss its processing screen before the framework's stop
        // handling runs.
        listener?.onProcessingScreenDismiss()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read here rather than in onCreate so every binding below runs against a view that
        // already exists.
        challenge = arguments?.getParcelable(ARGUMENT_CHALLENGE)
        // Native UI types get full binding; HTML clears the native layout; any other value,
        // including a null challenge, binds nothing.
        when (challenge?.acsUiType) {
            ACSUiType.TEXT, ACSUiType.SINGLE_SELECT, ACSUiType.MULTI_SELECT, ACSUiType.OOB -> {
                val displayMetrics = DisplayMetrics()
                // Without an activity the metrics are not filled, and the density checks below use
                // whatever the new object holds.
                activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
                // Pair is (payment system image, issuer image). For example a 480 dpi screen meets
                // the 320 dpi extra-high threshold and gets the extraHigh URLs; 240 to 319 dpi
                // gets high; anything lower gets medium.
                val images = when {
                    displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH -> Pair(
                        challenge?.psImage?.extraHigh,
                        challenge?.issuerImage?.extraHigh
                    )
                    displayMetrics.densityDpi >= DisplayMetrics.DENSITY_HIGH -> Pair(
                        challenge?.psImage?.high,
                        challenge?.issuerImage?.high
                    )
                    else -> Pair(
                        challenge?.psImage?.medium,
                        challenge?.issuerImage?.medium
                    )
                }

                // Issuer image comes from the second pair element, with Glide's disk and memory
                // caches both turned off so each load fetches the image again.
                Glide.with(issuerImage)
                    .asBitmap()
                    .load(images.second)
                    .addListener(IconLoadListener(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(issuerImage)

                // Payment system image uses the first pair element with the same cache settings
                // and its own listener.
                Glide.with(paymentSystemImage)
                    .asBitmap()
                    .load(images.first)
                    .addListener(BannerLoadListener(this))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(paymentSystemImage)

                challengeInfoHeaderText.text = challenge?.challengeInfoHeader
                // The texts below follow one rule: set the text, then show the view only when the
                // value is non-null and non-empty.
                challengeInfoHeaderText.visibility = if (challenge?.challengeInfoHeader.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                challengeInfoDescriptionText.text = challenge?.challengeInfoText
                challengeInfoDescriptionText.visibility = if (challenge?.challengeInfoText.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                challengeInfoIndicatorImage.visibility =
                    if (challenge?.challengeInfoTextIndicator == ChallengeInfoTextIndicator.DISPLAY) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                when {
                    // Additional info appears only on OOB screens, and even there only when its
                    // text is non-empty.
                    challenge?.acsUiType != ACSUiType.OOB -> {
                        challengeAdditionalInfoText.visibility = View.GONE
                    }

                    else -> {
                        challengeAdditionalInfoText.text = challenge?.challengeAddInfo
                        challengeAdditionalInfoText.visibility = if (challenge?.challengeAddInfo.isNullOrEmpty()) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                    }
                }

                challengeInfoLabelText.text = challenge?.challengeInfoLabel
                challengeInfoLabelText.visibility = if (challenge?.challengeInfoLabel.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }

                // The check is on this fragment's type, not on the UI type, so an OOB response
                // shown by a non-OutOfBandChallenge subclass still gets a Submit button.
                if (this is OutOfBandChallenge) {
                    submitAuthenticationButton.buttonType = ButtonType.Continue
                    submitAuthenticationButton.text = challenge?.oobContinueLabel
                } else {
                    submitAuthenticationButton.buttonType = ButtonType.Submit
                    submitAuthenticationButton.text = challenge?.submitAuthenticationLabel
                }
                // Style is looked up by the button type set just above, so it must follow that
                // assignment; a missing entry leaves the default look.
                uiCustomization?.buttonCustomizations?.get(submitAuthenticationButton.buttonType)?.applyStyleToButton(submitAuthenticationButton)
                // Decided from the label actually set, so an empty continue or submit label hides
                // the button.
                submitAuthenticationButton.visibility =
                    if (submitAuthenticationButton.text.isNullOrEmpty()) View.GONE else View.VISIBLE
                submitAuthenticationButton.setOnClickAction(SubmitAuthenticationFunction(this))

                // In landscape with no resend label, the submit button gets zero width and weight
                // 1 so it fills the free space of its LinearLayout row.
                if (submitAuthenticationButton.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    val resendInformationLabel = challenge?.resendInformationLabel
                    val noResendLabel = resendInformationLabel.isNullOrEmpty()

                    if (noResendLabel) {
                        val params = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        params.setMargins(0, 0, 0, 0)
                        params.weight = 1.0f
                        submitAuthenticationButton.layoutParams = params
                    }
                }

                // Only TEXT screens configure the resend button; for other types it keeps what the
                // layout defines.
                if (challenge?.acsUiType == ACSUiType.TEXT) {
                    resendInfoButton.buttonType = ButtonType.Resend
                    uiCustomization?.buttonCustomizations?.get(resendInfoButton.buttonType)?.applyStyleToButton(resendInfoButton)

                    resendInfoButton.text = challenge?.resendInformationLabel
                    resendInfoButton.visibility = if (challenge?.resendInformationLabel.isNullOrEmpty()) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    resendInfoButton.setOnClickAction(ResendChallengeFunction(this))
                }

                whitelistingInfoCheckBox.text = challenge?.whitelistingInfoText
                // This visibility is what submitData later checks to decide whether a whitelisting
                // answer is sent.
                whitelistingInfoCheckBox.visibility = if (challenge?.whitelistingInfoText.isNullOrEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                bindInfoSections()
                // Subclass hook: a returned view goes into the container, while null hides the
                // container.
                val dataEntryView = createDataEntryView()
                if (dataEntryView != null) {
                    challengeDataEntryContainer.addView(dataEntryView)
                } else {
                    challengeDataEntryContainer.visibility = View.GONE
                }
            }
            ACSUiType.HTML -> {
                // For HTML the scroll container's children are removed and createDataEntryView is
                // called only for its side effects, its return value ignored.
                requireView().findViewById<ScrollView>(R.id.container)?.removeAllViews()
                createDataEntryView()
            }
            else -> {
            }
        }
        // Runs for every UI type, including HTML and unbound ones.
        setHasOptionsMenu(true)
        (activity as? AppCompatActivity)?.supportActionBar?.setHomeButtonEnabled(true)

        // Not applied for HTML: its native views went with the cleared scroll container.
        uiCustomization?.labelCustomization?.takeIf { challenge?.acsUiType != ACSUiType.HTML }?.apply {
            arrayOf(challengeInfoHeaderText).applyStyleToHeaderTexts()
            applyStyleToTexts(
                arrayOf(
                    challengeInfoDescriptionText,
                    challengeAdditionalInfoText,
                    challengeInfoLabelText
                )
            )
            // The same header and text styling as above, with the extra true argument, is applied
            // to the two info section labels and their descriptions.
            arrayOf(whyInfoLabelText, expandableInfoLabelText).applyStyleToHeaderTexts(true)
            applyStyleToTexts(arrayOf(whyInfoDescriptionText, expandableInfoDescriptionText), true)
        }
    }

    /**
     * Called from onResume after a pause or restore; the base does nothing.
     */
    open fun refreshChallengeUi() = Unit

    /**
     * Order matters: processing screen and disabled button come before the listener call, and
     * submitted is set afterwards, so a repeat call after it returns is ignored.
     */
    open fun submitData() {
        if (submitted) {
            return
        }

        var whitelistingDataEntry: WhitelistingDataEntry? = null
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.isEnabled = false
        // A whitelisting answer is sent only when the checkbox is visible, that is when the
        // challenge carried whitelisting text; otherwise null is passed.
        if (whitelistingInfoCheckBox.visibility == View.VISIBLE) {
            whitelistingDataEntry = if (whitelistingInfoCheckBox.isChecked) {
                WhitelistingDataEntry.CONFIRMED
            } else {
                WhitelistingDataEntry.NOT_CONFIRMED
            }
        }
        // OOB subclasses send only the whitelisting answer; others also send getDataEntry().
        if (this is OutOfBandChallenge) {
            listener?.onOOBChallengeContinue(whitelistingDataEntry)
        } else {
            listener?.onDataEntrySubmitted(getDataEntry(), whitelistingDataEntry)
        }
        submitted = true
    }

    protected fun cancel() {
        listener?.onProcessingScreenShow()
        // Cancelling goes through the activity's cancel menu view, so it follows that view's own
        // click handling.
        cancelMenu?.performClick()
    }

    private fun bindInfoSections() {
        whyInfoLabelText.apply {
            text = challenge?.whyInfoLabel
            // Both labels pick their end icon from the description's current visibility, so an
            // already expanded section keeps the collapse icon when rebound.
            visibility = if (challenge?.whyInfoLabel.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                if (whyInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0
            )
            // A click flips the description through toggleWhyInfo.
            setOnClickListener { toggleWhyInfo(this@ChallengeFragment, it) }
        }
        whyInfoDescriptionText.text = challenge?.whyInfoText

        expandableInfoLabelText.apply {
            text = challenge?.expandInfoLabel
            visibility = if (challenge?.expandInfoLabel.isNullOrEmpty()) {
                View.GONE
            } else {
                View.VISIBLE
            }
            setCompoundDrawablesWithIntrinsicBounds(
                0, 0,
                if (expandableInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                0
            )
            setOnClickListener { toggleExpandableInfo(this@ChallengeFragment, it) }
        }
        expandableInfoDescriptionText.text = challenge?.expandInfoText

        // The divider follows only the why label, not the expandable label.
        whyInfoDividerView.visibility = if (challenge?.whyInfoLabel.isNullOrEmpty()) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * Expands each collapsed section by clicking its label, so the icon is updated through the
     * same toggle path; open sections are left alone.
     */
    protected fun openInfoSections() {
        if (whyInfoDescriptionText.visibility != View.VISIBLE) {
            whyInfoLabelText.performClick()
        }
        if (expandableInfoDescriptionText.visibility != View.VISIBLE) {
            expandableInfoLabelText.performClick()
        }
    }

    protected fun setLandscapeLocked(locked: Boolean) {
        // True requests landscape and false requests portrait; either way the activity's requested
        // orientation is replaced.
        if (locked) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Maps a view id to the view found for it; emptied in onDestroyView so entries do not outlive
     * the view they came from.
     */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Test-harness lookup for every challenge screen. Misses are not cached, so a lookup made
     * before the view exists is tried again later.
     */
    fun findCachedView(id: Int): View? {
        // A failed lookup returns null from findCachedView inside the getOrPut lambda, before the
        // map is written.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) ?: return null }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * One button per option of the challenge's select info list, laid out and styled like a label,
     * each paired with its option value so the value can be found without a lookup by label. It
     * is empty when there is no challenge or no select info list.
     */
    protected fun <T : CompoundButton> selectOptionButtons(create: () -> T): List<Pair<T, String>> =
        challenge?.challengeSelectInfoList?.map {
            // For example a select list of three options yields three buttons in list order, each
            // with start and vertical margins from dimension resources and no end margin.
            create().apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(
                        resources.getDimensionPixelOffset(R.dimen.radio_button_start_margin),
                        resources.getDimensionPixelSize(R.dimen.small_margin),
                        0,
                        resources.getDimensionPixelSize(R.dimen.small_margin)
                    )
                }
                text = it.label

                // Styled with the label customization only when one is present.
                uiCustomization?.labelCustomization?.applyStyleToTexts(arrayOf<TextView>(this))
            } to it.value
        }.orEmpty()

    /**
     * Hook for subclasses: for native types a non-null result is placed in the data entry
     * container; for HTML it is called but the result is ignored.
     */
    open fun createDataEntryView(): View? {
        return null
    }

    override fun onHtmlData(htmlData: String) {
        // Forwards the HTML data first, then asks for the processing screen.
        listener?.onHtmlDataEntrySubmitted(htmlData)
        listener?.onProcessingScreenShow()
    }

    companion object {
        /**
         * Bundle key under which the refresh flag is saved and restored.
         */
        private const val REFRESH_UI_INSTANCE_STATE_KEY = "refresh_ui"
        /**
         * Action of the broadcast sent on every onStart.
         */
        private const val ACTION_HANDLE_CHALLENGE = "com.ul.sdk.HANDLE_CHALLENGE_ACTION"
        /**
         * Argument key under which the ChallengeResponse parcelable is expected.
         */
        internal const val ARGUMENT_CHALLENGE = "ChallengeFragment.challenge"

        // Once both images have finished loading: hides the branding zone when neither is shown,
        // otherwise aligns the only shown image to the start
        fun updateBrandingZone(fragment: ChallengeFragment) {
            // Does nothing until both flags are true, so it can be called after each load; when
            // both images are visible the scale types are left unchanged.
            if (fragment.issuerImageLoaded.get() && fragment.paymentSystemImageLoaded.get()) {
                if (fragment.issuerImage.visibility == View.VISIBLE || fragment.paymentSystemImage.visibility == View.VISIBLE) {
                    when {
                        fragment.issuerImage.visibility != View.VISIBLE -> {
                            fragment.paymentSystemImage.scaleType = ImageView.ScaleType.FIT_START
                        }
                        fragment.paymentSystemImage.visibility != View.VISIBLE -> {
                            fragment.issuerImage.scaleType = ImageView.ScaleType.FIT_START
                        }
                        else -> {
                        }
                    }
                } else {
                    val brandingZoneContainer: ConstraintLayout = fragment.requireView().findViewById(R.id.branding_zone_container)!!
                    brandingZoneContainer.visibility = View.GONE
                }
            }
        }

        fun toggleExpandableInfo(fragment: ChallengeFragment, v: View) {
            fragment.apply {
                // Flips the description between visible and gone, then sets the label's end icon
                // from the new state: collapse when open, expand when closed.
                expandableInfoDescriptionText.visibility =
                    if (expandableInfoDescriptionText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                expandableInfoLabelText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    if (expandableInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                    0
                )
            }
        }

        fun toggleWhyInfo(fragment: ChallengeFragment, v: View) {
            fragment.apply {
                // Same flip and icon update as the expandable section, applied to the why section.
                whyInfoDescriptionText.visibility =
                    if (whyInfoDescriptionText.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                whyInfoLabelText.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    if (whyInfoDescriptionText.visibility == View.VISIBLE) R.drawable.ic_collapse else R.drawable.ic_expand,
                    0
                )
            }
        }
    }
}
