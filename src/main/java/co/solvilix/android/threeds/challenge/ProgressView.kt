/*
 * A non-cancelable processing dialog that stays on screen for at least a caller-given minimum
 * time. show records the start time and the minimum. dismiss(onDismissed) closes the dialog at
 * once if the minimum has passed; otherwise it schedules the dismissal for the remaining time and
 * runs the callback afterwards.
 */
package co.solvilix.android.threeds.challenge

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import app.challenge.ui.setImageVisible
import co.solvilix.android.threeds.R

class ProgressView private constructor(
        private val activity: Activity,
        val logo: Bitmap? = null,
) : AlertDialog(activity, R.style.ProcessingDialog) {

    /**
     * Both fields go back to 0 after each completed dismissal.
     */
    private var startedShowTime: Long = 0
    private var currentMinimumShowTime: Long = 0

    private val logoImageView: ImageView by lazy {
        findViewById<ImageView>(R.id.ds_logo_image)!!
    }

    private fun resetTimes() {
        currentMinimumShowTime = 0
        startedShowTime = 0
    }

    fun show(minimumShowTime: Long) {
        currentMinimumShowTime = minimumShowTime
        startedShowTime = System.currentTimeMillis()
        if (!isShowing) {
            super.show()
        }
    }

    fun dismiss(onDismissed: () -> Unit) {
        // When the dialog is not showing, this returns without invoking onDismissed.
        if (!isShowing) return
        val elapsedTimeSinceStartShow = System.currentTimeMillis() - startedShowTime
        // Example: with a minimum of 1000 ms and 300 ms elapsed, the dismissal is posted after 700
        // ms. When elapsed time exactly equals the minimum, the delayed path runs with a 0 ms
        // delay.
        if (elapsedTimeSinceStartShow > currentMinimumShowTime) {
            dismiss()
            resetTimes()
            onDismissed.invoke()
        } else {
            // A no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a looper thread such as the UI thread.
            Handler().postDelayed(
                    {
                        // ownerActivity is set in onCreate. If it is null or destroyed, the
                        // delayed dismissal and its callback are skipped.
                        ownerActivity?.takeUnless { it.isDestroyed }?.runOnUiThread {
                            dismiss()
                            resetTimes()
                            onDismissed.invoke()
                        }
                    },
                    currentMinimumShowTime - elapsedTimeSinceStartShow
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.progress_view_layout)
        // Back presses and outside touches cannot close the dialog; only dismiss does.
        setCancelable(false)
        setOwnerActivity(activity)

        // newInstance never passes a logo, so dialogs created through it always hide the image.
        if (logo != null) {
            logoImageView.setImageVisible(isVisible = true)
            logoImageView.setImageBitmap(logo)
        } else {
            logoImageView.setImageVisible(isVisible = false)
        }
    }

    companion object {
        fun newInstance(activity: Activity): ProgressView {
            return ProgressView(activity)
        }
    }
}
