/*
 * Shows one status (image, GIF or video) full screen and lets the user save, delete, share or post
 * it to WhatsApp or WhatsApp Business. The launching intent from the companion's intent() carries
 * the Status and a saved flag, which the activity reads lazily. onCreate uses the flag to pick the
 * Save or Delete button and swaps in the preview fragment that matches the status type. Every
 * button goes through one click listener, which first calls loadFullscreenAd and then dispatches
 * by view id. A single interstitial ad is created on first use, reloaded after it closes, and
 * shown through showFullScreenAds only once it has loaded.
 */
package com.app.whatsapp.status.quote.download.ui.preview

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.airbnb.lottie.LottieAnimationView
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.models.StatusType
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.utils.sendIntent
import com.app.whatsapp.status.quote.download.utils.setVisibility
import com.app.whatsapp.status.quote.download.utils.toFile
import com.app.whatsapp.status.quote.download.utils.toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.button.MaterialButton
import org.koin.android.ext.android.inject

class PreviewActivity : AppCompatActivity(), PreviewActivityListener {
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Starts true because the bar is on screen at launch, and each toggleViewsVisibility call
     * flips it, so it must stay in step with the bar's real translation.
     */
    private var buttonsBarShown: Boolean = true
    internal val mainViewModel: MainViewModel by inject()

    /**
     * Read on first access, which is status.type in onCreate, so an intent without this extra
     * crashes the activity at startup.
     */
    internal val status: Status by lazy {
        intent.getParcelableExtra<Status>(ARG_STATUS)
            ?: throw IllegalArgumentException("status must not be null")
    }

    /**
     * Defaults to true when the extra is absent, which shows Delete and hides Save.
     */
    private val isSaved: Boolean by lazy {
        intent.getBooleanExtra(ARG_SAVED, true)
    }

    // The button actions are local and need no network connection
    private val buttonClickListener = View.OnClickListener { view ->
        loadFullscreenAd()
        // Each click also requests an ad, whatever the connection.
        when (view.id) {
            R.id.previewClose -> onBackPressed()

            R.id.previewPost -> showPostStatusDialog()

            R.id.previewSave -> {
                try {
                    // The spinner stays up for 2000 ms before saveStatuses is even called, so the
                    // save starts only after that delay.
                    findViewById<LottieAnimationView>(R.id.progressBarPriview).visibility =
                        View.VISIBLE
                    Handler().postDelayed({
                        findViewById<LottieAnimationView>(R.id.progressBarPriview).visibility =
                            View.GONE
                        // The observer is bound to this activity's lifecycle and ignores every
                        // state until isDone is set, then reports success or failure with a toast.
                        mainViewModel.saveStatuses(listOf(status))
                            .observe(this, Observer { state ->
                                if (state.isDone) {
                                    if (state.success) {
                                        toast(this, R.string.status_saved)
                                        // After a successful save the ad is tried 700 ms after the
                                        // toast appears.
                                        Handler().postDelayed({
                                            showFullScreenAds()
                                        }, 700)

                                    } else {
                                        toast(this, R.string.error_saving_status)
                                    }
                                }
                            })
                    }, 2000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.previewShare -> shareStatus()

            R.id.previewDelete -> {
                try {
                    AlertDialog.Builder(this)
                        .setMessage(R.string.are_you_sure)
                        .setPositiveButton(R.string.yes) { dialog, _ ->
                            dialog.dismiss()
                            // deleteStatus returns its result at once, and the 2000 ms spinner
                            // only runs after the file is already gone.
                            if (mainViewModel.deleteStatus(status)) {
                                findViewById<LottieAnimationView>(R.id.progressBarPriview).visibility =
                                    View.VISIBLE
                                Handler().postDelayed({
                                    toast(this, R.string.file_deleted)
                                    findViewById<LottieAnimationView>(R.id.progressBarPriview).visibility =
                                        View.GONE
                                    // The activity is sent back before the ad is requested, so
                                    // showFullScreenAds runs while this screen is closing.
                                    onBackPressed()
                                    showFullScreenAds()
                                }, 2000)
                            } else {
                                toast(this, R.string.file_not_deleted)
                            }
                        }
                        .setNegativeButton(R.string.no) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.preview_layout)

        loadFullscreenAd()

        val saveButton = findViewById<MaterialButton>(R.id.previewSave)
        // Save gets !isSaved and Delete gets isSaved, so exactly one of the two buttons is offered
        // for any status.
        setVisibility(saveButton, !isSaved)

        val deleteButton = findViewById<MaterialButton>(R.id.previewDelete)
        setVisibility(deleteButton, isSaved)

        // IMAGE and GIF share the image fragment, and UNKNOWN throws, so a status of unknown type
        // closes the app instead of opening an empty preview.
        when (status.type) {
            StatusType.IMAGE,
            StatusType.GIF ->
                supportFragmentManager.beginTransaction()
                    .replace(R.id.previewContainer, ImagePreviewFragment.instance(status))
                    .commit()
            StatusType.VIDEO ->
                supportFragmentManager.beginTransaction()
                    .replace(R.id.previewContainer, VideoPreviewFragment.instance(status))
                    .commit()
            StatusType.UNKNOWN -> throw IllegalArgumentException("unknown status type")
        }

        // All five controls share buttonClickListener, which tells them apart only by view id, so
        // a new button also needs a branch in its when.
        findViewById<AppCompatImageView>(R.id.previewClose).setOnClickListener(buttonClickListener)
        findViewById<MaterialButton>(R.id.previewSave).setOnClickListener(buttonClickListener)
        findViewById<MaterialButton>(R.id.previewDelete).setOnClickListener(buttonClickListener)
        findViewById<MaterialButton>(R.id.previewShare).setOnClickListener(buttonClickListener)
        findViewById<MaterialButton>(R.id.previewPost).setOnClickListener(buttonClickListener)
    }

    /**
     * Wraps the send intent for the file at status.path in a system chooser titled send_to, so the
     * user picks any app that accepts it.
     */
    internal fun shareStatus() {
        startActivity(
            Intent.createChooser(
                sendIntent(toFile(status.path), this),
                getString(R.string.send_to)
            )
        )
    }

    internal fun showPostStatusDialog() {
        val dialog = AlertDialog.Builder(this)
        // The item index passed back by setItems indexes this same array, so index 0 posts to
        // WHATS_APP and index 1 to WHATS_APP_BUSINESS, and the display names must keep this order.
        val packages = arrayOf(StatusProvider.WHATS_APP, StatusProvider.WHATS_APP_BUSINESS)
        dialog.setTitle(getString(R.string.post_status_app_picker_title))
            .setItems(packages.map { it.displayName }.toTypedArray()) { dialog, postIndex ->
                postStatus(packages[postIndex])
                dialog.dismiss()
            }
            .show()
    }

    private fun postStatus(statusProvider: StatusProvider) {
        val intent = sendIntent(toFile(status.path), this)
        // Setting the package limits the intent to the chosen app, and if that app is not
        // installed startActivity throws ActivityNotFoundException, which becomes the
        // app_not_installed toast.
        intent.`package` = statusProvider.packageName
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            toast(this, getString(R.string.app_not_installed, statusProvider.displayName))
        }
    }

    override fun toggleViewsVisibility() {
        if (buttonsBarShown) {
            // Moving the bar down by its own height slides it fully below where it rests, and
            // translationY 0f brings it back.
            findViewById<ConstraintLayout>(R.id.reviewButtonsBarContainer).animate()
                .translationY(findViewById<ConstraintLayout>(R.id.reviewButtonsBarContainer).height.toFloat())
                .start()
        } else {
            findViewById<ConstraintLayout>(R.id.reviewButtonsBarContainer).animate()
                .translationY(0f)
                .start()
        }
        // The flag flips right after the animation starts, so a second tap during the slide
        // reverses it from its current position.
        buttonsBarShown = !buttonsBarShown
    }


    private fun loadFullscreenAd() {
        // The ad object is built only once, and later calls send a new request only when none is
        // loading or loaded, so repeated clicks do not stack requests.
        if (mInterstitialAd == null) {
            mInterstitialAd = InterstitialAd(this)
            mInterstitialAd!!.adUnitId = getString(R.string.Ad_Interstitial)
            val adRequest = AdRequest.Builder().build()

            mInterstitialAd!!.loadAd(adRequest)

            // Only onAdClosed does any work, requesting the next ad so one can be ready for the
            // next show call.
            mInterstitialAd!!.adListener = object : AdListener() {
                override fun onAdLoaded() {

                }

                override fun onAdFailedToLoad(errorCode: Int) {

                }

                override fun onAdOpened() {

                }

                override fun onAdLeftApplication() {

                }

                override fun onAdClosed() {
                    mInterstitialAd!!.loadAd(AdRequest.Builder().build())
                }
            }

        } else if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            mInterstitialAd!!.loadAd(adRequest)
        }
    }

    /**
     * A loaded ad is shown and an idle one is reloaded, but while a request is in flight the call
     * does nothing and no ad appears this time.
     */
    internal fun showFullScreenAds() {
        if (mInterstitialAd == null) {
            loadFullscreenAd()
        } else {
            when {
                mInterstitialAd!!.isLoaded -> mInterstitialAd!!.show()
                !mInterstitialAd!!.isLoading -> loadFullscreenAd()
            }
        }
    }

    companion object {

        private const val ARG_STATUS = "PreviewActivity:args:status"
        private const val ARG_SAVED = "PreviewActivity:args:isSaved"

        /**
         * Callers should build the launch intent here so the extras use the same keys that status
         * and isSaved read back.
         */
        @JvmStatic
        fun intent(status: Status, isSaved: Boolean, context: Context) =
            Intent(context, PreviewActivity::class.java)
                .putExtra(ARG_STATUS, status)
                .putExtra(ARG_SAVED, isSaved)

    }
}
