/*
 * Shows a single-line text challenge whose bordered edit text is both the data entry view and the
 * source of the submitted value. The TextChallenge overrides let a caller type a value, submit or
 * cancel in code, and submitting also hides the soft keyboard.
 */
package app.challenge.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import co.solvilix.android.threeds.customization.BorderedEditText
import com.ults.listeners.ChallengeType
import com.ults.listeners.challenges.TextChallenge

class TextInputFragment : ChallengeFragment(), TextChallenge {
    private val inputView by lazy {
        // requireContext throws if the fragment is not attached, so the first access must come
        // after attachment.
        BorderedEditText(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            isSingleLine = true
            // Styling applies only when a text box customization is present.
            uiCustomization?.textBoxCustomization?.applyStyleToTextBox(this)
            // Focus is requested only once, when the view is first built.
            requestFocus()
        }
    }

    override fun getDataEntry(): String {
        // Never null: an empty field gives an empty string.
        return inputView.text.toString()
    }

    override fun clickCancelButton() {
        cancel()
    }

    override fun clickSubmitButton() {
        // The listener is told before the submit button's own click handling runs.
        listener?.onProcessingScreenShow()
        submitAuthenticationButton.performClick()
    }

    override fun expandTextsBeforeScreenshot() {
        openInfoSections()
    }

    override fun getChallengeType(): ChallengeType {
        return ChallengeType.SINGLE_TEXT_INPUT
    }

    /**
     * Returns the same lazy instance each time, so this view and getDataEntry use one field.
     */
    override fun createDataEntryView(): View {
        return inputView
    }

    override fun submitData() {
        // Base submission runs first, then the keyboard is hidden using the fragment view's window
        // token.
        super.submitData()
        // hide the keyboard
        (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view?.windowToken, 0)
    }

    override fun setLandscapeOrientation(isLandscape: Boolean) {
        setLandscapeLocked(isLandscape)
    }

    override fun setWhitelistChecked(isChecked: Boolean) {
        whitelistingInfoCheckBox.isChecked = isChecked
    }

    override fun typeTextChallengeValue(value: String?) {
        // A null value clears the field.
        inputView.setText(value.orEmpty())
    }
}
