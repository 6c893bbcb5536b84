package co.solvilix.android.threeds.customization

import android.widget.TextView

/**
 * [LabelCustomization] is to customize all Labels in UI.
 *
 * @property textFontName the name of the default font
 * @property textFontColor hexadecimal color value of the default font
 * @property textFontSize size of the font
 * @property headingTextColor hexadecimal color value of header font
 * @property headingTextFontName The name of the header font
 * @property headingTextFontSize size of the header font
 */
data class LabelCustomization(
        override val textFontName: String? = null,
        override val textFontColor: String? = null,
        override val textFontSize: Int = 0,
        val headingTextColor: String? = null,
        val headingTextFontName: String? = null,
        val headingTextFontSize: Int = 0
) : Customization {

    /**
     * Uses the heading fields instead of the general text fields. A heading size of 0 or less
     * keeps the view's size.
     */
    private fun applyStyleToHeaderText(textView: TextView, useDefaultTextSize: Boolean = false) {
        headingTextColor?.let { textView.setTextColor(it) }
        headingTextFontName?.let { textView.setFontName(it) }
        if (!useDefaultTextSize) {
            textView.setTextSize(headingTextFontSize)
        }
    }

    /**
     * Applies the heading style to each view in order; an empty array does nothing.
     */
    internal fun Array<TextView>.applyStyleToHeaderTexts(useDefaultTextSize: Boolean = false) {
        forEach { applyStyleToHeaderText(it, useDefaultTextSize) }
    }

}
