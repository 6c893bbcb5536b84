/*
 * Styles the action bar title and the cancel menu item by wrapping their text in a
 * SpannableStringBuilder. Each optional setting, such as the asset font, size or color, becomes a
 * span covering the whole text and is skipped when absent. The styled text then replaces the
 * original title. When a background color is given, it becomes a solid ColorDrawable on the action
 * bar.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.appcompat.app.ActionBar

data class ToolbarCustomization(
    override val textFontName: String? = null,
    override val textFontColor: String? = null,
    override val textFontSize: Int = 0,
    val backgroundColor: String? = null,
    val headerText: String? = null,
    val buttonText: String? = null
) : Customization {

    internal fun applyStyleToActionBar(actionBar: ActionBar) {
        // Without header text, the current title is reused, so only its styling changes.
        val title = headerText ?: actionBar.title.toString()

        val typeface = textFontName?.let { fontName ->
            fontName.getTypefaceInAssets(actionBar.themedContext.assets)
        }

        SpannableStringBuilder(title).apply {
            if (typeface != null) {
                setSpan(
                    FontTypefaceSpan(typeface),
                    0,
                    title.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            // Size is applied only when positive. The true flag makes AbsoluteSizeSpan treat the
            // value as dp, so 18 scales with screen density.
            if (textFontSize > 0) {
                setSpan(
                    AbsoluteSizeSpan(textFontSize, true),
                    0,
                    title.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            textFontColor?.toColor()?.let { color ->
                setSpan(
                    ForegroundColorSpan(color.toInt()),
                    0,
                    title.length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }.let {
            actionBar.setTitle(it)
        }
        // A null color, or one that toColor maps to null, leaves the existing background
        // unchanged.
        backgroundColor?.toColor()?.let { color ->
            ColorDrawable(color.toInt())
        }?.let {
            actionBar.setBackgroundDrawable(it)
        }
    }

    internal fun applyStyleToCancelMenu(context: Context, menu: MenuItem) {
        // This falls back to the menu item's own title. Unlike the action bar, it gets only font
        // and color spans and no size span.
        val menuText = buttonText ?: menu.title
        val typeface = textFontName?.let { fontName ->
            fontName.getTypefaceInAssets(context.assets)
        }
        SpannableStringBuilder(menuText).apply {
            if (typeface != null) {
                setSpan(
                    FontTypefaceSpan(typeface),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            textFontColor?.toColor()?.let { color ->
                setSpan(
                    ForegroundColorSpan(color.toInt()),
                    0,
                    length,
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
        }.let(menu::setTitle)
    }
}
