@file:JvmName("CustomizationKt")

package co.solvilix.android.threeds.customization

import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView

/**
 * Apply Style to TextView
 * @param textView widget view for displaying text
 * @param useDefaultTextSize option to use default text size
 */
internal fun Customization.applyStyleToText(textView: TextView, useDefaultTextSize: Boolean = false) {
    this.textFontColor?.let { textView.setTextColor(it) }
    this.textFontName?.let { textView.setFontName(it) }
    // When true, the configured size is skipped and the view keeps its own size.
    if (!useDefaultTextSize) {
        textView.setTextSize(this.textFontSize)
    }
}

/**
 * Apply Style to TextViews
 * @param textViews array of textViews
 * @param useDefaultTextSize option to use default text size
 */
internal fun Customization.applyStyleToTexts(textViews: Array<TextView>, useDefaultTextSize: Boolean = false) {
    textViews.forEach { applyStyleToText(it, useDefaultTextSize) }
}

/**
 * Fetch the font specified in the app assets if it exists, else return null
 * @param assets app assets
 */
internal fun String.getTypefaceInAssets(assets: AssetManager): Typeface? {
    return try {
        // createFromAsset throws when the asset is missing or unreadable. That case returns null.
        Typeface.createFromAsset(assets, this)
    } catch (e: RuntimeException) {
        e.printStackTrace()
        null
    }
}

/**
 * Set font for a TextView
 * @param fontName font name in assets
 */
internal fun TextView.setFontName(fontName: String) {
    // A missing font yields null, which makes the TextView use the default typeface.
    this.typeface = fontName.getTypefaceInAssets(context.assets)
}

/**
 * Set the TextView with a particular color
 * @param hexColor hex code for the color
 */
internal fun TextView.setTextColor(hexColor: String) {
    // Unparsable strings leave the current color unchanged.
    hexColor.toColor()?.let { setTextColor(it) }
}

/**
 * Set the TextView with a particular text size
 * @param textSize size of the text
 */
internal fun TextView.setTextSize(textSize: Int) {
    // A size of 0, the Customization default, or below means "not set". Values are passed to the
    // float textSize property, which TextView treats as sp.
    if (textSize > 0) {
        this.textSize = textSize.toFloat()
    }
}

/**
 * Returns the int value of the hex color
 */
internal fun String.toColor(): Int? {
    return try {
        // Accepts forms such as "#RRGGBB" or "#AARRGGBB", and throws IllegalArgumentException
        // otherwise.
        Color.parseColor(this)
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
        null
    }
}
