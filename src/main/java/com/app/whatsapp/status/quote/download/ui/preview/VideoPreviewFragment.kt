/*
 * Shows a thumbnail for one video `Status` and hands playback to `VideoPreviewActivity`.
 * `instance()` stores the `Status` in the fragment arguments, and the lazy `status` reads it back.
 * In `onAttach` the host activity is checked against `PreviewActivityListener`; `onViewCreated`
 * then wires the play button to launch the player and the container tap to toggle the host's
 * views.
 */
package com.app.whatsapp.status.quote.download.ui.preview

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.utils.getCompatActivity
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdView

class VideoPreviewFragment : Fragment() {

    companion object {

        /**
         * `instance()` writes this key and the lazy `status` reads it.
         */
        private const val ARG_STATUS = "VideoPreviewFragment:args:status"

        @JvmStatic
        fun instance(status: Status): VideoPreviewFragment {
            return VideoPreviewFragment()
                .apply {
                    arguments = Bundle().apply {
                        putParcelable(ARG_STATUS, status)
                    }
                }
        }

    }

    /**
     * This throws when the fragment was not created through `instance()`. The first access is the
     * Glide load in `onViewCreated`.
     */
    private val status: Status by lazy {
        requireNotNull(arguments?.getParcelable<Status>(ARG_STATUS)) { "args must not be null" }
    }

    private var adView: AdView? = null
    /**
     * It is assigned in `onAttach`, before any view exists, so the click listener only uses the
     * safe call for nullability.
     */
    private var previewActivityListener: PreviewActivityListener? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.preview_video_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        requireView().findViewById<FrameLayout>(R.id.videoPreviewPlayButton).setOnClickListener {
            // The same `Status` is passed on, so the activity plays exactly the file whose
            // thumbnail is shown.
            getCompatActivity().startActivity(VideoPreviewActivity.intent(status, getCompatActivity()))
        }

        requireView().findViewById<FrameLayout>(R.id.videoPreviewContainer).setOnClickListener {
            previewActivityListener?.toggleViewsVisibility()
        }

        // `Glide.with(this)` ties the request to this fragment's lifecycle, so the load is cleared
        // when the fragment goes away.
        Glide.with(this).load(status.path)
            .into(requireView().findViewById<AppCompatImageView>(R.id.videoThumbnailPreview))

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement `PreviewActivityListener` fails at attach time, with its
        // class name in the message, instead of failing silently on a later tap.
        previewActivityListener = when(context) {
            is PreviewActivityListener -> context
            else -> throw IllegalStateException("${context.javaClass.name} must implement PreviewActivityListener")
        }

    }
}
