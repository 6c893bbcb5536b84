/*
 * Extension helpers for challenge views that toggle image visibility and attach click actions.
 */
package app.challenge.ui

import android.view.View
import android.widget.ImageView
import co.solvilix.android.threeds.customization.RoundedButton

/**
 * Helper functions for challenge fragment views.
 */

fun ImageView.setImageVisible(isVisible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden image takes no layout space.
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun RoundedButton.setOnClickAction(action: () -> Unit) {
    setOnClickListener { action() }
}
