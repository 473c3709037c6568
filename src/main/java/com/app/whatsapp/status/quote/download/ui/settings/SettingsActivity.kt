/*
 * Runs the settings screen. The activity loads a layout with a toolbar, puts a preference fragment
 * into the settings container, and places an adaptive banner ad in a container that is shown or
 * hidden depending on whether the ad loads. The nested fragment links three preference keys to
 * actions: a folder picker whose chosen path becomes the storage entry's summary, and two pages
 * opened through a view intent. The banner's pause, resume and destroy calls follow the activity's
 * own lifecycle callbacks.
 */
package com.app.whatsapp.status.quote.download.ui.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.utils.getCompatActivity
import com.codekidlabs.storagechooser.StorageChooser
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import kotlinx.android.synthetic.main.settings_activity.*
import org.koin.android.ext.android.inject

class SettingsActivity : AppCompatActivity() {

    /**
     * These keys must match the keys in the preferences XML resource; for a key that does not
     * match, findPreference returns null and the safe-call chain attaches no click handler.
     */
    companion object {
        const val PATH_PREFS_KEY = "prefs_path"
        const val POLICY_PREFS_KEY = "prefs_policy"
        const val TERMS_KEY = "terms_condition"
    }

    /**
     * Nullable because it is only built in showBannerAd during onCreate; the lifecycle overrides
     * use safe calls, so they do nothing when no ad view exists.
     */
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        setSupportActionBar(findViewById(R.id.toolbar))
        // replace leaves exactly one SettingsFragment in the container, including when onCreate
        // runs again after recreation.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        showBannerAd()

    }
    /**
     * Converts the screen width from pixels to dp, e.g. 1080 px at density 2.625 gives 411.4,
     * which toInt truncates to 411, and asks for an anchored banner size that fits that width in
     * the current orientation.
     */
    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        val adWidth = (outMetrics.widthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    /**
     * The size and unit id are set on the view before loadAd sends the request.
     */
    private fun showBannerAd() {
        adView = AdView(this)

        val adSize = getAdSize()

        adView!!.adSize = adSize;
        adView!!.adUnitId = getString(R.string.Ad_Banner)
        adContainer.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)


        // Only the loaded and failed callbacks affect the screen, by showing or hiding the
        // container; the other overrides are empty.
        adView!!.adListener = object : AdListener() {
            // below method is called when ad is loaded
            // successfully and ad is visible on screen.
            override fun onAdLoaded() {
                // on below line we are setting
                // visibility as visible.
                adContainer.setVisibility(View.VISIBLE);
            }

            // below method is called when
            // ad is failed to load.
            override fun onAdFailedToLoad(adError: Int) {
                // on below line we are setting visibility
                // for our container as invisible/
                adContainer.setVisibility(View.INVISIBLE);
            }

            override fun onAdOpened() {
                // this method is called when we click
                // on ad and when it is opened on screen

            }



            override fun onAdLeftApplication() {
                // this method is called when the user
                // leaves the app after clicking on the ad

            }

            override fun onAdClosed() {
                // this method is called when ad is closed

            }
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so up and back both end in finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    /**
     * Ends the activity directly, with no default back handling.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        // Frees the ad view before the activity itself is torn down.
        adView?.destroy()
        super.onDestroy()
    }
    override fun onPause() {
        super.onPause()
        adView?.pause()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        /**
         * Koin resolves the helper lazily, on first access, which happens in onViewCreated.
         */
        private val settingsHelper: SettingsHelper by inject()

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }

        /**
         * Click handlers are attached once the preference list view exists; each lookup is
         * null-safe, so a missing key is skipped and does not throw.
         */
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            findPreference<Preference>(PATH_PREFS_KEY)?.apply {
                // The summary shows the path stored at the moment the view is created; later
                // changes appear only through the picker's select listener.
                summary = settingsHelper.savedStatusPath
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    openFolderPicker()
                    true
                }
            }
            findPreference<Preference>(POLICY_PREFS_KEY)?.apply {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    viewPolicy()
                    true
                }
            }
            findPreference<Preference>(TERMS_KEY)?.apply {
                onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    viewTerms()
                    true
                }
            }


        }

        /**
         * Sets up a picker for a single directory that can create folders and accept custom paths,
         * and hands it the helper's SharedPreferences with saving turned on.
         */
        private fun openFolderPicker() {
            StorageChooser.Builder()
                    .withActivity(getCompatActivity())
                    .withFragmentManager(getCompatActivity().fragmentManager)
                    .allowAddFolder(true)
                    .allowCustomPath(true)
                    .setType("dir")
                    .disableMultiSelect()
                    .withMemoryBar(true)
                    .actionSave(true)
                    .withPreference(settingsHelper.prefs)
                    .build()
                    .apply {
                        show()
                        // The listener is added after show() and only updates the visible summary
                        // with the selected path string; it writes nothing to preferences itself.
                        setOnSelectListener {
                            findPreference<Preference>(PATH_PREFS_KEY)?.apply {
                                summary = it
                            }
                        }
                    }
        }
        /**
         * Opens the policy page through an ACTION_VIEW intent, so the system picks the app that
         * handles the URI.
         */
        private fun viewPolicy() {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri = Uri.parse("https://app.example/privacy-policy")
            intent.data = uri
            startActivity(intent)
        }
        /**
         * Same as viewPolicy except for the URI it opens.
         */
        private fun viewTerms() {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val uri: Uri = Uri.parse("https://app.example/terms")
            intent.data = uri
            startActivity(intent)
        }
    }
}
