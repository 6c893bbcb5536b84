/*
 * Draws a button whose background is a rounded rectangle filled with a chosen color, wrapped in a
 * ripple that darkens it on press. Setting the color or the corner radius rebuilds the background,
 * but only when the value differs from the current one. The button type is read once from XML
 * attributes during construction.
 */
package co.solvilix.android.threeds.customization

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.graphics.ColorUtils
import co.solvilix.android.threeds.R

class RoundedButton : AppCompatButton {

    var buttonBackgroundColor = 0
        set(value) {
            // The comparison runs before the field is assigned, so setting an equal value keeps
            // the existing drawable.
            val valueChanged = buttonBackgroundColor != value
            field = value

            if (valueChanged) {
                updateBackground()
            }
        }

    /**
     * This is a dp value, and cornerRadiusPx converts it to pixels each time the shape is built.
     */
    var cornerRadius: Int = 0
        set(value) {
            val valueChanged = cornerRadius != value
            field = value

            if (valueChanged) {
                updateBackground()
            }
        }

    var buttonType: ButtonType? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, R.attr.buttonStyle)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        // The typed array is recycled right after reading. If the attribute is missing, getString
        // returns null and buttonType stays null.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton, defStyle, 0)

        buttonType = typedArray
            .getString(R.styleable.RoundedButton_buttonType)
            ?.run { ButtonType.buttonTypeOf(this) }

        typedArray.recycle()
    }

    private fun createRoundDrawable(): Drawable {
        // All eight radii, an x and a y for each of the four corners, get the same pixel value.
        // The null inset arguments give a solid shape with no inner cut-out.
        val buttonShape = ShapeDrawable(RoundRectShape(FloatArray(8).apply {
            fill(cornerRadiusPx)
        }, null, null))
        buttonShape.paint.color = buttonBackgroundColor
        return buttonShape
    }

    private fun createSelectableRoundDrawable(): Drawable {
        // The pressed color is 60% background and 40% black. For example, white 0xFFFFFFFF blends
        // to about 0xFF999999.
        val pressedColor = ColorUtils.blendARGB(buttonBackgroundColor, Color.BLACK, 0.4f)
        val blendColorState = ColorStateList.valueOf(pressedColor)
        val buttonBackgroundShape = createRoundDrawable()
        // The same shape serves as both content and mask, so the ripple stays inside the rounded
        // corners.
        return RippleDrawable(blendColorState, buttonBackgroundShape, buttonBackgroundShape)
    }

    private val cornerRadiusPx: Float
        get() = cornerRadius * Resources.getSystem().displayMetrics.density

    private fun updateBackground() {
        background = createSelectableRoundDrawable()
    }
}
