/*
 * Glide listener for the payment-system image. On either outcome it marks the image as settled and
 * asks the fragment to refresh its branding zone. Both methods return false, so Glide still
 * carries out its default handling of the target.
 */
package app.challenge.ui

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class BannerLoadListener internal constructor(
    private val host: ChallengeFragment
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        // GONE removes the failed image from the layout so it takes up no space.
        host.paymentSystemImageLoaded.set(true)
        host.paymentSystemImage.visibility = View.GONE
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
        // A null resource clears the image.
        host.paymentSystemImageLoaded.set(true)
        // The loaded flag is set before the refresh so the branding update sees this image as
        // done; the bitmap is applied afterwards.
        host.updateBrandingZone()
        host.paymentSystemImage.setImageBitmap(resource)
        return false
    }
}
