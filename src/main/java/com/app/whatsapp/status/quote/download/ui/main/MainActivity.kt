/*
 * Hosts the app's main screen: a bottom navigation bar switches between two fragment tabs, a side
 * drawer offers shortcuts, and an adaptive banner ad sits in a container. onCreate inflates the
 * layout, starts the ad and the icon animation, and wires the toolbar, drawer toggle and both
 * listeners. It then sets the bottom bar's selected item, which runs the tab listener and loads
 * the first fragment. Tab switches and opening QuoteActivity are gated on a network check that
 * shows a toast when offline. The single AdView field is created in showBannerAd, and the
 * activity's pause, resume and destroy callbacks are forwarded to it.
 */
package com.app.whatsapp.status.quote.download.ui.main

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import android.app.Dialog

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.ui.BaseActivity
import com.app.whatsapp.status.quote.download.ui.main.saved.SavedFragment
import com.app.whatsapp.status.quote.download.ui.main.statuses.StatusesFragment
import com.app.whatsapp.status.quote.download.ui.settings.SettingsActivity
import com.app.whatsapp.status.quote.download.utils.isNetworkConnected
import com.app.whatsapp.status.quote.download.utils.launchApp
import com.app.whatsapp.status.quote.download.utils.toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView

/**
 * Implements the drawer's item listener itself, so taps in navView arrive at
 * onNavigationItemSelected below.
 */
class MainActivity : BaseActivity(), NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until showBannerAd runs in onCreate; the lifecycle overrides use safe calls, so
     * they do nothing while it is null.
     */
    private var adView: AdView? = null

    /**
     * Returns true only for the two known tab ids while online. A false result tells the bar not
     * to show the tapped item as selected, so it keeps the previous highlight.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            if (isNetworkConnected()) {
                when (item.itemId) {
                    R.id.bottom_nav_status -> {
                        // Looks up a fragment under the same tag that replace uses below. A new
                        // instance is built only when none is registered, so reselecting the shown
                        // tab reuses the attached fragment.
                        var fragment: Fragment? =
                            supportFragmentManager.findFragmentByTag("StatusesFragment")
                        fragment = fragment ?: StatusesFragment.newInstance()
                        supportFragmentManager.beginTransaction().replace(
                            R.id.navFragmentContainer,
                            fragment,
                            "StatusesFragment"
                        ).commit()
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        return@OnNavigationItemSelectedListener true
                    }
                    // Follows the same lookup-or-create and replace pattern as the status tab,
                    // under the "SavedFragment" tag.
                    R.id.bottom_nav_downloads -> {
                        var fragment: Fragment? =
                            supportFragmentManager.findFragmentByTag("SavedFragment")
                        fragment = fragment ?: SavedFragment.newInstance()
                        supportFragmentManager.beginTransaction().replace(
                            R.id.navFragmentContainer,
                            fragment,
                            "SavedFragment"
                        ).commit()
                        findViewById<Toolbar>(R.id.toolbar).visibility = View.VISIBLE
                        return@OnNavigationItemSelectedListener true
                    }
                }
            } else {
                toast("No Internet Connection")
            }
            // Reached when offline or when the id matches neither tab, leaving the selection
            // unchanged.
            return@OnNavigationItemSelectedListener false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        // Only a notice; the rest of the screen is still built when offline.
        if (!isNetworkConnected()) {
            toast("No Internet Connection")
        }
        startBlinkingAnimation()
        showBannerAd()

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Applied after the action bar is set up so the toolbar is already in place when the
        // layout extends under the status bar.
        setStatusColor(window)

        findViewById<BottomNavigationView>(R.id.bottomNavView).setOnNavigationItemSelectedListener(
            onNavigationItemSelectedListener
        )
        // The toggle links the drawer to the toolbar's navigation icon. It is added as a drawer
        // listener so the icon follows open and close, and syncState matches the icon to the
        // drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this,
            findViewById(R.id.drawerLayout),
            findViewById(R.id.toolbar),
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        toggle.setDrawerIndicatorEnabled(true)
        toggle.syncState()
        findViewById<NavigationView>(R.id.navView).setNavigationItemSelectedListener(this)
        // Set only after the listener is attached, so the assignment runs it and the status
        // fragment loads at start. When offline the listener returns false and no fragment is
        // added.
        findViewById<BottomNavigationView>(R.id.bottomNavView).selectedItemId =
            R.id.bottom_nav_status
        // Tapping the blinking icon opens QuoteActivity only when a network is available.
        findViewById<AppCompatImageView>(R.id.imgWs).setOnClickListener {

            if (isNetworkConnected()) {
                startActivity(
                    Intent(
                        this,
                        QuoteActivity::class.java
                    )
                )

            } else {
                toast("No Internet Connection")
            }

        }


    }


    /**
     * Loads the blink animation from resources and runs it on the same imgWs view that opens the
     * quote screen.
     */
    private fun startBlinkingAnimation() {
        val anim = AnimationUtils.loadAnimation(applicationContext, R.anim.blink)
        findViewById<AppCompatImageView>(R.id.imgWs).startAnimation(anim)
    }

    override fun onDestroy() {
        // The ad view is destroyed before super.onDestroy() so it is released while the activity
        // still exists.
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

    /**
     * The view is added to bannerContainer before the request is made. The listener then shows the
     * container on load and makes it INVISIBLE on failure, which keeps its space in the layout.
     */
    private fun showBannerAd() {
        adView = AdView(this)
        val adSize = getAdSize()
        // The size and unit id are set before loadAd, which needs both.
        adView!!.adSize = adSize
        adView!!.adUnitId = getString(R.string.Ad_Banner)
        findViewById<FrameLayout>(R.id.bannerContainer).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
        adView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.VISIBLE
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                findViewById<FrameLayout>(R.id.bannerContainer).visibility = View.INVISIBLE
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size. For example, 1080 px at
     * density 2.75 gives 392.7, which toInt truncates to 392.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val widthPixels = outMetrics.widthPixels.toFloat()
        val density = outMetrics.density
        val adWidth = (widthPixels / density).toInt()
        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }


    /**
     * Only on Lollipop and later: the flags let content draw behind the status bar, and the
     * transparent color lets it show through.
     */
    private fun setStatusColor(window: Window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decor = window.decorView
            decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    /**
     * Back first closes an open start drawer. Otherwise it finishes the activity and ends the
     * process.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            finish()
            System.exit(0)
        }

    }

    /**
     * Builds a centered dialog from popup_dialog with rate and later buttons.
     */
    private fun showRateDialog() {
        val dialog = Dialog(this)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        dialog.setContentView(R.layout.popup_dialog)
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.setCancelable(true)

        dialog.show()

        val displayMetrics: DisplayMetrics = this.getResources().getDisplayMetrics()
        val screenWidth = displayMetrics.widthPixels

        // The width is set after show() from the screen width. Multiplying before dividing keeps
        // integer math exact enough: 1080 px gives 1080 * 5 / 6 = 900, while 5 / 6 alone would be
        // 0.
        dialog.getWindow()!!.setLayout(
            screenWidth * 5 / 6,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)

        val rate = dialog.findViewById<TextView>(R.id.txtRate)
        val later = dialog.findViewById<TextView>(R.id.txtLater)

        rate.setOnClickListener(View.OnClickListener {
            // If no activity accepts the flagged intent, the catch retries with a plain view
            // intent for the same listing, without the extra flags.
            try {
                val uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // These flags open the store page as its own document task and keep it out of
                    // this app's history.
                    myAppLinkToMarket.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY or
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    )
                }
                startActivity(myAppLinkToMarket)
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                    )
                )
            }
        })
        later.setOnClickListener(View.OnClickListener { })
    }

    /**
     * Returns true for every item, and each item closes the start drawer afterwards. The three app
     * entries pass StatusProvider constants to launchApp.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_w4b ->
                launchApp(StatusProvider.WHATS_APP_BUSINESS)
            R.id.nav_wa ->
                launchApp(StatusProvider.WHATS_APP)
            R.id.nav_gbwa ->
                launchApp(StatusProvider.GB_WHATS_APP)
            R.id.nav_rate -> {
                try {
                    val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    val myAppLinkToMarket = Intent(Intent.ACTION_VIEW, uri)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        myAppLinkToMarket.addFlags(
                            Intent.FLAG_ACTIVITY_NO_HISTORY or
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        )
                    }
                    startActivity(myAppLinkToMarket)
                } catch (e: ActivityNotFoundException) {
                    // Shown when no installed activity can handle the listing link.
                    Toast.makeText(this, "Unable to find PlayStore", Toast.LENGTH_LONG).show()
                }

            }
            // Uses the same network gate as the imgWs tap before opening QuoteActivity.
            R.id.nav_quotes ->
                if (isNetworkConnected()) {
                    startActivity(
                        Intent(
                            this,
                            QuoteActivity::class.java
                        )
                    )

                } else {
                    toast("No Internet Connection")
                }
            R.id.nav_share -> showShareAppDialog()
            R.id.nav_settings -> startActivity(
                Intent(this, SettingsActivity::class.java)
            )
        }
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Sends plain text with a subject and a body formatted from share_app_body with a listing
     * link. Wrapping it in createChooser lets the user pick the target app each time.
     */
    private fun showShareAppDialog() {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_SUBJECT, getString(R.string.share_app_title)
        )
        intent.putExtra(
            Intent.EXTRA_TEXT,
            getString(
                R.string.share_app_body,
                "https://play.google.com/store/apps/details?id=com.example.status.downloader"
            )
        )
        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.share_app_prompt)
            )
        )
    }

    companion object {
        @JvmStatic
        fun intent(context: Context) = Intent(context, MainActivity::class.java)
    }
}
