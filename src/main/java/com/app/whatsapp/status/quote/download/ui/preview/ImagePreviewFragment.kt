/*
 * Shows one status image in a zoomable PhotoView. The instance factory stores the Status in the
 * arguments, and onAttach requires the host context to implement PreviewActivityListener.
 * onViewCreated loads status.path with Glide and forwards every tap, on or outside the photo, to
 * the listener's toggleViewsVisibility.
 */
package com.app.whatsapp.status.quote.download.ui.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.models.Status
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView

class ImagePreviewFragment : Fragment() {

    /**
     * Read on first access, in onViewCreated. A missing bundle or Status throws
     * IllegalArgumentException.
     */
    private val status: Status by lazy {
        arguments?.getParcelable<Status>(ARG_STATUS)?.let { requireNotNull(it) { "status must not be null" } }
                ?: throw IllegalArgumentException("args must not be null")
    }
    /**
     * Null until onAttach, which sets it to the host context.
     */
    private var previewActivityListener: PreviewActivityListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.preview_image_layout,container,false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Taps on either side of the photo's edge do the same thing.
        requireView().findViewById<PhotoView>(R.id.imagePreview).setOnOutsidePhotoTapListener {
            previewActivityListener?.toggleViewsVisibility()
        }

        requireView().findViewById<PhotoView>(R.id.imagePreview).setOnPhotoTapListener { view, x, y ->
            previewActivityListener?.toggleViewsVisibility()
        }

        // Glide.with(this) ties the load to this fragment's lifecycle. centerInside fits the whole
        // image without cropping.
        Glide.with(this)
                .load(status.path)
                .centerInside()
                .into(requireView().findViewById<PhotoView>(R.id.imagePreview))
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with IllegalStateException when the host does not implement the listener.
        previewActivityListener = if (context is PreviewActivityListener) {
            context
        } else {
            throw IllegalStateException("${context::class.java.name} must implement PreviewActivityListener")
        }
    }


    companion object {

        private const val ARG_STATUS = "ImagePreviewFragment:args:status"

        @JvmStatic
        fun instance(status: Status) = ImagePreviewFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable(ARG_STATUS, status)
            }
        }
    }

}
