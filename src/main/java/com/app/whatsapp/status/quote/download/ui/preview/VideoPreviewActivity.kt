/*
 * Plays the single video `Status` carried in the launching intent, full screen, with a system
 * `MediaController`. `onStart` gives the `VideoView` the file from `status.path.toFile()` and
 * `onStop` stops playback, so returning to the screen prepares the video again. When the video is
 * prepared, the listener records its pixel size, rewrites the view's dimension ratio inside
 * `videoViewContainer`, and starts playback. The close button and Back both wait 100 ms, show the
 * interstitial if it has loaded, and then finish. That interstitial is created and requested in
 * `onCreate`, and requested again after each close.
 */
package com.app.whatsapp.status.quote.download.ui.preview

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.utils.toFile
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class VideoPreviewActivity : AppCompatActivity() {

    companion object {

        /**
         * The same key is written by `intent()` and read by the lazy `status`, so the two must
         * stay in step.
         */
        private const val ARG_STATUS = "VideoPreviewActivity:args:status"

        @JvmStatic
        fun intent(status: Status, context: Context): Intent {
            return Intent(context, VideoPreviewActivity::class.java)
                .putExtra(ARG_STATUS, status)
        }
    }

    /**
     * This is first read in `initializePlayer` during `onStart`. If the extra is absent, it throws
     * `IllegalArgumentException` instead of playing nothing.
     */
    private val status: Status by lazy {
        requireNotNull(intent.getParcelableExtra<Status>(ARG_STATUS)) { "status must not be null" }
    }

    /**
     * One instance is reused, but each `adjustAspectRatio` call clones the current layout into it
     * first.
     */
    private val constraintSet = ConstraintSet()

    /**
     * Starting both sizes at 1 gives a valid "1:1" ratio if the configuration changes before the
     * video is prepared.
     */
    private var videoWidth = 1
    private var videoHeight = 1
    private var mInterstitialAd: InterstitialAd? = null

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_preview_activity_layout)

        loadFullscreenAd()

        findViewById<AppCompatImageView>(R.id.videoPreviewClose).setOnClickListener {
            onBackPressed()
        }

        val mediaController = MediaController(this)
        mediaController.setMediaPlayer(findViewById<VideoView>(R.id.videoView))
        findViewById<VideoView>(R.id.videoView).setMediaController(mediaController)

        // This fires after each `setVideoURI` in `onStart`, so the size and ratio are refreshed
        // every time the activity becomes visible.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mediaPlayer ->
            videoHeight = mediaPlayer.videoHeight
            videoWidth = mediaPlayer.videoWidth

            adjustAspectRatio()
            findViewById<VideoView>(R.id.videoView).start()
        }

    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    @Suppress("DEPRECATION")
    override fun onPause() {
        super.onPause()
        // Below Android N the video pauses as soon as the activity loses focus. From N onward, a
        // visible multi-window activity keeps playing until `onStop`.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            findViewById<VideoView>(R.id.videoView).pause();
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // This reapplies the ratio to the layout as it stands after the change.
        adjustAspectRatio()
    }

    private fun adjustAspectRatio() {
        // For a 1920×1080 video the string is "1920:1080", which `ConstraintLayout` reads as
        // width:height.
        val aspectRatio = String.format("%d:%d", videoWidth, videoHeight)
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.videoViewContainer))
        constraintSet.setDimensionRatio(R.id.videoView, aspectRatio)
        constraintSet.applyTo(findViewById<ConstraintLayout>(R.id.videoViewContainer));
    }

    override fun onBackPressed() {
        // The no-argument `Handler` posts to the current thread's looper, here the main thread.
        // `super.onBackPressed` is never called, so `finish()` inside the delayed block is what
        // closes the screen.
        val handler = Handler()
        handler.postDelayed({
            showFullScreenAds()
            finish()
        }, 100)

    }

    /**
     * An ad that has not loaded yet is only requested here, not shown, so this exit passes without
     * one.
     */
    private fun showFullScreenAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else if (!mInterstitialAd!!.isLoading) {
                loadFullscreenAd()
            }
        } else {
            loadFullscreenAd()
        }
    }

    /**
     * Repeated calls are harmless. An existing ad is re-requested only when it is neither loading
     * nor loaded, and a new one is built only when none exists.
     */
    private fun loadFullscreenAd() {
        if (mInterstitialAd != null) {
            if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }
            return
        }

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd!!.adUnitId = getString(R.string.Ad_Interstitial)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
        mInterstitialAd!!.adListener = object : AdListener() {
            override fun onAdClosed() {
                // Requesting a fresh ad on close means a later call to `showFullScreenAds` can
                // find one ready.
                mInterstitialAd!!.loadAd(AdRequest.Builder().build())
            }

            override fun onAdFailedToLoad(i: Int) {}

            override fun onAdLeftApplication() {}

            override fun onAdOpened() {}

            override fun onAdLoaded() {}
        }

    }

    private fun initializePlayer() {
        findViewById<VideoView>(R.id.videoView).setVideoURI(Uri.fromFile(status.path.toFile()))
    }

    private fun releasePlayer() {
        findViewById<VideoView>(R.id.videoView).stopPlayback()
    }
}
