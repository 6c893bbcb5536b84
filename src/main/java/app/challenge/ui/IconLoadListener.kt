/*
 * Glide listener for the issuer image. On failure it hides the image; on success it shows the
 * bitmap. In both cases it marks the image as settled and refreshes the fragment's branding zone.
 * Returning false leaves Glide's default target handling in place.
 */
package app.challenge.ui

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class IconLoadListener internal constructor(
    private val host: ChallengeFragment
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // Hidden with GONE so a missing issuer logo leaves no empty space.
        host.issuerImageLoaded.set(true)
        host.issuerImage.visibility = View.GONE
        host.updateBrandingZone()
        return false
    }

    override fun onResourceReady(
        resource: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // The flag is set before updateBrandingZone so the refresh treats this image as finished.
        host.issuerImageLoaded.set(true)
        host.updateBrandingZone()
        host.issuerImage.setImageBitmap(resource)
        return false
    }
}
