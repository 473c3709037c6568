/*
 * Shows a quote picked at random from a bundled JSON asset, chosen by the language saved in shared
 * preferences, over a background bitmap from ImageHandler, and lets the user refresh, swap the
 * image, change language, save or share the composed screen. onCreate starts the ads, reads the
 * language and calls getRandomQuote, and one onClick routes taps by view id. The loading flag is
 * set before a refresh or image change and cleared in ImageHandler's callback, so overlapping
 * fetches are refused with a toast. quoteObject holds the current text, gradients, angle, bitmap
 * and alignments; it is lateinit and assigned only on a successful quote load, so the methods that
 * write to it must run after one. Counters that advance on loads, image changes and gradient
 * changes decide when an interstitial is attempted.
 */
package com.app.whatsapp.status.quote.download.ui.main

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider

import com.airbnb.lottie.LottieAnimationView
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.models.Quote
import com.app.whatsapp.status.quote.download.utils.SharedPreference
import com.app.whatsapp.status.quote.download.utils.getAssetJsonData
import com.app.whatsapp.status.quote.download.utils.isNetworkConnected
import com.app.whatsapp.status.quote.download.utils.toast
import com.app.whatsapp.status.quote.download.utils.functions.F
import com.app.whatsapp.status.quote.download.utils.gone
import com.app.whatsapp.status.quote.download.utils.functions.setGradient
import com.app.whatsapp.status.quote.download.utils.show
import com.app.whatsapp.status.quote.download.utils.functions.useDrawable
import com.app.whatsapp.status.quote.download.utils.handler.ImageHandler
import com.app.whatsapp.status.quote.download.utils.handler.StorageHandler
import com.app.whatsapp.status.quote.download.utils.pojo.ObjectFont
import com.app.whatsapp.status.quote.download.utils.pojo.ObjectQuote
import com.app.whatsapp.status.quote.download.utils.reusables.ALIGN_LEFT
import com.app.whatsapp.status.quote.download.utils.reusables.DEFAULT_DOWNLOAD_PATH
import com.app.whatsapp.status.quote.download.utils.reusables.Angles as angleList
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jetradarmobile.snowfall.SnowfallView

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.util.Collections

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.sourcei.android.permissions.Permissions

/**
 * Implements View.OnClickListener so that every view registered in onCreate goes through the
 * single onClick, which branches on the view id.
 */
class QuoteActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Rebuilt from scratch on each successful getRandomQuote; changeAlignment,
     * changeAuthorAlignment, gradientAngle, changeGradient and changeGradientAuthor update single
     * fields of it in place.
     */
    lateinit var quoteObject : ObjectQuote
    /**
     * Last background received from ImageHandler; passed back into ImageHandler.getBitmap on each
     * fetch and replaced only when a non-null result arrives.
     */
    var bitmap: Bitmap? = null
    val j = 0
    /**
     * True from a refresh or image-change request until ImageHandler's callback fires, on success
     * or failure; onClick checks it to refuse a second fetch.
     */
    var loading = false

    val font = arrayListOf<ObjectFont>()
    /**
     * Picked once, when the activity instance is constructed, from the Angles list.
     */
    private val angles = angleList.random().toFloat()

    lateinit var sharedPreference: SharedPreference
    /**
     * Holds the label last read from preferences; the same three labels choose the asset in
     * onCreate, onClick and changeLanguages, and any other value falls through to the English
     * file.
     */
    var language = "English Status"




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quote)


        // The options row starts hidden, and getRandomQuote hides it again on every load.
        findViewById<LinearLayout>(R.id.options).visibility = View.GONE

        loadFullscreenAd()
        showBannerAd()
        sharedPreference = SharedPreference(this)
        // The stored value is the text of the radio button saved by changeLanguages, so it must
        // equal one of the labels below to select a non-English file.
        language = sharedPreference.getValueString("language_id").toString()
        when (language) {
            "English Status" ->{
                getRandomQuote("englishquotes.json")
            }
            "Hindi Status" ->{
                getRandomQuote("hindiquote.json")
            }
            "Gujarati Status" ->{
                getRandomQuote("gujrati.json")
            }
             else ->{
                 getRandomQuote("englishquotes.json")
             }

        }

        // Each view below routes its taps to onClick, which matches v.id against the ids it
        // handles.
        findViewById<FrameLayout>(R.id.refresh).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.download).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.edit).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.quoteGradient).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.authorGradient).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.changeImage).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.quoteAlign).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.authorAlign).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.angle).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.close).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.changeLanguage).setOnClickListener(this)

        findViewById<ImageView>(R.id.background).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.authorLayout).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.shareQuote).setOnClickListener(this)

    }





    /**
     * The language is re-read from preferences on every tap, so a choice saved in the bottom sheet
     * applies to the next refresh. Every branch, close included, runs only while
     * isNetworkConnected returns true; otherwise only the toast shows.
     */
    override fun onClick(v: View){

        language = sharedPreference.getValueString("language_id").toString()
    if(isNetworkConnected()) {
        when (v.id) {
            // Each branch looks up the view and takes its id, which equals the R.id constant, so
            // v.id selects the matching branch.
            findViewById<FrameLayout>(R.id.refresh).id -> {
                // loading is set here before the fetch and cleared in getRandomQuote's
                // ImageHandler callback; a second tap in between only gets the toast.
                if (!loading) {
                    loading = true
                    when (language) {
                        "English Status" ->{
                            getRandomQuote("englishquotes.json")
                        }
                        "Hindi Status" ->{
                            getRandomQuote("hindiquote.json")
                        }
                        "Gujarati Status" ->{
                            getRandomQuote("gujrati.json")
                        }
                        else ->{
                            getRandomQuote("englishquotes.json")
                        }

                    }

                } else {
                        toast("please wait for loading to finish")

                }
            }

            findViewById<FrameLayout>(R.id.shareQuote).id -> {

                // The buttons, close icon, language switch and ad container are hidden first, so
                // the captured bitmap holds only the quote and background; shareImage makes them
                // visible again after writing the file.
                findViewById<LinearLayout>(R.id.actions).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.close).visibility = View.GONE
                findViewById<FrameLayout>(R.id.shareQuote).visibility = View.GONE
                findViewById<LinearLayout>(R.id.changeLanguage).visibility = View.GONE
                findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE
                shareImage(findViewById(R.id.mainLayout))
            }

            // The changeImage and edit buttons both lead to changeImage and share the same loading
            // guard.
            findViewById<FrameLayout>(R.id.changeImage).id -> {
                if(!loading)
                    changeImage()
                else
                    toast("please wait for loading to finish")
            }

            findViewById<FrameLayout>(R.id.edit).id -> {
                if(!loading)
                     changeImage()
                else
                    toast("please wait for loading to finish")
            }

            findViewById<FrameLayout>(R.id.download).id -> {
                try {

                    // The callback receives denied and granted separately: a non-null denied shows
                    // the toast, and a non-null granted starts the save.
                    Permissions.askWriteExternalStoragePermission(this) { denied, granted ->

                        if (denied != null) {
                            toast("Kindly provide storage permission to save Quote")
                        }

                        granted?.let {

                            // The launched block at once hands everything to runOnUiThread, so the
                            // capture, the view changes and the file writes all run on the main
                            // thread, where views may be touched.
                            GlobalScope.launch {
                                runOnUiThread {
                                    // The chrome is hidden before the capture and shown again
                                    // straight after it, so only the saved image leaves out the
                                    // buttons and ad.
                                    findViewById<LinearLayout>(R.id.actions).visibility = View.GONE
                                    findViewById<AppCompatImageView>(R.id.close).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.shareQuote).visibility = View.GONE
                                    findViewById<LinearLayout>(R.id.changeLanguage).visibility = View.GONE
                                    findViewById<FrameLayout>(R.id.adContainer).visibility = View.GONE

                                    var mainLayout: RelativeLayout = findViewById(R.id.mainLayout)
                                    // Turns on the drawing cache of mainLayout and builds a bitmap
                                    // from it, taken while the chrome is hidden.
                                    mainLayout.setDrawingCacheEnabled(true)
                                    val bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache())
                                    // Writes the capture as a PNG to images/image.png in the cache
                                    // directory, the same path shareImage writes and shares.
                                    var mDir = File(cacheDir, "images")
                                    mDir.mkdirs()
                                    val fout = FileOutputStream(mDir.toString() + "/image.png")
                                    bitmap.compress(Bitmap.CompressFormat.PNG,100,fout)
                                    mDir.delete()
                                    fout.close()


                                    findViewById<LinearLayout>(R.id.actions).visibility = View.VISIBLE
                                    findViewById<AppCompatImageView>(R.id.close).visibility = View.VISIBLE
                                    findViewById<FrameLayout>(R.id.shareQuote).visibility = View.VISIBLE
                                    findViewById<LinearLayout>(R.id.changeLanguage).visibility = View.VISIBLE
                                    findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE

                                    // mkdir creates only the last directory level, so the parent
                                    // of DEFAULT_DOWNLOAD_PATH has to exist already.
                                    if (!File(DEFAULT_DOWNLOAD_PATH).exists())
                                        File(DEFAULT_DOWNLOAD_PATH).mkdir()

                                    // Each save gets a new name from F.shortid() with a .jpg
                                    // suffix, so earlier saves are kept beside it.
                                    val file = File(
                                        File(DEFAULT_DOWNLOAD_PATH),
                                        F.shortid() + ".jpg"
                                    )
                                    // StorageHandler.storeBitmapInFile reports success as a
                                    // Boolean, and that result picks the toast.
                                    if (StorageHandler.storeBitmapInFile(this@QuoteActivity, bitmap, file))
                                        toast("Quote saved successfully")
                                    else
                                        toast("Could not save the Quote")
                                    // The interstitial is attempted 700 ms after the toast.
                                    Handler().postDelayed({

                                        showFullScreenAds()

                                    }, 700)
                                }
                            }

                        }

                    }

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // Close goes through onBackPressed, the same path as the system back key.
            findViewById<AppCompatImageView>(R.id.close).id -> {
                onBackPressed()
            }
            findViewById<LinearLayout>(R.id.changeLanguage).id -> {
                changeLanguages()
            }

        }
    }else{
        toast("No Internet Connection")
    }


    }

    /**
     * Builds a bottom sheet with one radio button per language, checks the one matching the
     * current label, and on Done saves the checked button's text as the new language and loads a
     * quote from its asset. Cancel only dismisses.
     */
    private fun changeLanguages() {
        val bsView = layoutInflater.inflate(R.layout.bottomsheet, null)
        val dialog = BottomSheetDialog(this);
        dialog.setContentView(bsView);

        bsView.findViewById<AppCompatButton>(R.id.btnCancel)
            .setOnClickListener {
                dialog.dismiss()
            }

        // Any label other than the three known ones preselects English, matching the fallback used
        // when loading.
        when (language) {
            "English Status" ->{
                bsView.findViewById<AppCompatRadioButton>(R.id.radioEnglish).isChecked = true
            }
            "Hindi Status" ->{
                bsView.findViewById<AppCompatRadioButton>(R.id.radioHindi).isChecked = true

            }
            "Gujarati Status" ->{
                bsView.findViewById<AppCompatRadioButton>(R.id.radioGujarati).isChecked = true

            }
            else ->{
                bsView.findViewById<AppCompatRadioButton>(R.id.radioEnglish).isChecked = true
            }

        }

        bsView.findViewById<AppCompatButton>(R.id.btnDone)
            .setOnClickListener {
                dialog.dismiss()

                // checkedRadioButtonId is -1 when no button is checked; in that case Done only
                // closes the sheet and nothing is saved or loaded.
                val selectedId = bsView.findViewById<RadioGroup>(R.id.radioGroup).checkedRadioButtonId
                if (selectedId != -1){
                    val selectedRadioButton = selectedId.let { bsView.findViewById<RadioButton>(it) }

                    // The button's visible text is what gets stored, so the radio labels in the
                    // layout must read exactly "English Status", "Hindi Status" or "Gujarati
                    // Status" for the later lookups to match.
                    sharedPreference.saveString("language_id",selectedRadioButton.text.toString())

                    if (selectedRadioButton.text.toString() == "English Status") {
                        getRandomQuote("englishquotes.json")
                    } else if (selectedRadioButton.text.toString() == "Hindi Status") {
                        getRandomQuote("hindiquote.json")
                    }else if (selectedRadioButton.text.toString() == "Gujarati Status") {
                        getRandomQuote("gujrati.json")
                    }else{
                        getRandomQuote("englishquotes.json")
                    }

                }
            }
        dialog.show()
    }

    /**
     * Hides the quote views and shows the spinner, parses the named asset into Quote objects with
     * Gson, shuffles them, then asks ImageHandler for a background. The callback fills the texts,
     * picks fresh gradients and an angle, and rebuilds quoteObject. Any exception thrown before
     * the callback is registered is printed, and the spinner stays up.
     */
    private fun getRandomQuote(filename: String) {
        try {
            findViewById<AppCompatTextView>(R.id.quote).gone()
            findViewById<LinearLayout>(R.id.actions).gone()
            findViewById<FrameLayout>(R.id.shareQuote).gone()
            findViewById<LinearLayout>(R.id.options).gone()
            findViewById<FrameLayout>(R.id.authorLayout).gone()

            findViewById<MaterialCardView>(R.id.authorCard).visibility = View.GONE

            findViewById<LottieAnimationView>(R.id.progress).show()


            var quote  = ""
            var author = ""

                var jsonData = this.getAssetJsonData(filename)

                // Gson needs a TypeToken to recover the List<Quote> element type, which is erased
                // at runtime.
                val listType: Type = object : TypeToken<List<Quote?>?>() {}.type
                val quoteList: MutableList<Quote> = Gson().fromJson(jsonData, listType)
                Collections.shuffle(quoteList)



                // After the loop, quote and author hold the last entry of the shuffled list, so
                // each call yields a random entry; with an empty list the loop never runs and both
                // stay empty strings.
                for (j in quoteList.indices) {
                    quote = quoteList[j].quoteText.trim()
                    author = quoteList[j].quoteAuthor.trim()
                }
            // ImageHandler delivers res later, possibly null; quote and author are captured by the
            // lambda, so the text chosen above is what gets shown once the image arrives.
            ImageHandler.getBitmap(bitmap, this) { res ->
                if (res != null) {
                    loading = false
                    bitmap = res
                    findViewById<ImageView>(R.id.background).setImageBitmap(res)

                    findViewById<AppCompatTextView>(R.id.quote).show()
                    findViewById<FrameLayout>(R.id.authorLayout).show()

                    findViewById<AppCompatTextView>(R.id.quote).text = quote
                    findViewById<AppCompatTextView>(R.id.author).text = author


                    // The quote gradient is only stored in quoteObject here for gradientAngle to
                    // reuse; only authorLayout is painted with a gradient in this callback.
                    val gradient = F.randomGradient().toIntArray()
                    // finding random authorGradient
                    val authorGradient =
                        F.randomGradient().toIntArray()

                    val angle = angleList.random().toFloat()

                    // bitmap was set to the non-null res a few lines above, so the !! holds; both
                    // alignments begin at ALIGN_LEFT.
                    quoteObject = ObjectQuote(quote,gradient,angle,author,authorGradient,bitmap!!,ALIGN_LEFT,ALIGN_LEFT)





                    // setting gradient to layout
                    findViewById<FrameLayout>(R.id.authorLayout).setGradient(
                        authorGradient,
                        16
                    )
                    // The icon shows the angle picked for this quote just above.
                    angleIcon(angle)

                    findViewById<AppCompatTextView>(R.id.quote).show()
                    findViewById<LinearLayout>(R.id.actions).show()
                    findViewById<FrameLayout>(R.id.shareQuote).show()

                    findViewById<MaterialCardView>(R.id.authorCard).visibility = View.VISIBLE

                    // adCount rises 0→1→2→3→4 on successive successful loads, and on the next one,
                    // the fifth, it resets to 0 and an interstitial is attempted. changeGradient
                    // advances the same counter against a limit of 6, so mixed calls move both
                    // thresholds closer.
                    if(adCount<=3){
                        adCount += 1
                    }else{
                        adCount = 0
                        showFullScreenAds()
                    }


                } else {
                    toast("error fetching quote image")
                    loading = false
                }
                // Runs after both outcomes, so the spinner is always removed once ImageHandler
                // answers.
                findViewById<LottieAnimationView>(R.id.progress).gone()
                findViewById<SnowfallView>(R.id.snowfallView).show()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }


    /**
     * Matches align against ALIGN_LEFT first, then 1 for center; every other value gives right
     * alignment. The quote text gravity and the icon change together, and the value is stored in
     * quoteObject, so a quote must already be loaded.
     */
    private fun changeAlignment(align: Int) {

        findViewById<AppCompatTextView>(R.id.quote).gravity = when(align){
            ALIGN_LEFT-> {
                findViewById<AppCompatImageView>(R.id.quoteAlignI).setImageDrawable(useDrawable(
                    R.drawable.vd_align_left
                ))
                Gravity.START
            }
            1->{
                findViewById<AppCompatImageView>(R.id.quoteAlignI).setImageDrawable(useDrawable(
                    R.drawable.vd_align_center
                ))
                Gravity.CENTER
            }
            else->{
                findViewById<AppCompatImageView>(R.id.quoteAlignI).setImageDrawable(useDrawable(
                    R.drawable.vd_align_right
                ))
                Gravity.END
            }
        }
        quoteObject.quoteAlign = align
    }

    private fun changeAuthorAlignment(align: Int) {

        // All three horizontal rules are removed first so exactly one remains after the when; a
        // RelativeLayout child carrying both ALIGN_PARENT_LEFT and ALIGN_PARENT_RIGHT would be
        // stretched between them.
        val params = findViewById<MaterialCardView>(R.id.authorCard).layoutParams as RelativeLayout.LayoutParams
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.removeRule(RelativeLayout.CENTER_HORIZONTAL)
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)


        // A value other than ALIGN_LEFT, 1 or 2 adds no rule and keeps the old icon, yet is still
        // stored in quoteObject.authorAlign.
        when(align){
            ALIGN_LEFT-> {
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                findViewById<AppCompatImageView>(R.id.authorAlignI).setImageDrawable(
                    useDrawable(
                        R.drawable.vd_align_left
                    )
                )

            }
            1->{
                params.addRule(RelativeLayout.CENTER_HORIZONTAL)
                findViewById<AppCompatImageView>(R.id.authorAlignI).setImageDrawable(
                    useDrawable(
                        R.drawable.vd_align_center
                    )
                )

            }
            2->{
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                findViewById<AppCompatImageView>(R.id.authorAlignI).setImageDrawable(
                    useDrawable(
                        R.drawable.vd_align_right
                    )
                )

            }
        }

        // Assigning the params back is what makes the card re-lay out with the new rule.
        findViewById<MaterialCardView>(R.id.authorCard).layoutParams = params

        quoteObject.authorAlign = align

    }

    /**
     * Repaints both the gradient and blurMask layers with the colours already in quoteObject at
     * the new angle, then stores the angle and updates the icon to match.
     */
    private fun gradientAngle(angle: Float) {

        findViewById<FrameLayout>(R.id.gradient).setGradient(
            quoteObject.gradient,
            0,
            angle
        )
        findViewById<FrameLayout>(R.id.blurMask).setGradient(
            quoteObject.gradient,
            0,
            angle
        )


        quoteObject.angle = angle

        // changes the icon of angle button according to this angle
        angleIcon(angle)

    }

    /**
     * Uses exact float equality against the eight multiples of 45 from 0 to 315; any other angle
     * leaves the current icon unchanged.
     */
    private fun angleIcon(angle: Float) {

        if (angle == 0f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_lr))
        } else if (angle == 45f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_bl_tr))
        } else if (angle == 90f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_bt))
        } else if (angle == 135f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_br_tl))
        } else if (angle == 180f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_rl))
        } else if (angle == 225f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_tr_bl))
        } else if (angle == 270f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_tb))
        } else if (angle == 315f) {
            findViewById<AppCompatImageView>(R.id.angleI).setImageDrawable(useDrawable(R.drawable.vd_gradient_tl_br))
        }

    }

    /**
     * Created in showBannerAd and forwarded the activity's pause, resume and destroy events below.
     */
    private var adView: AdView? = null

    /**
     * Created once by loadFullscreenAd and reused; isLoaded and isLoading decide whether it is
     * shown or reloaded.
     */
    private var mInterstitialAd: InterstitialAd? = null

    override fun onDestroy() {
        // Destroy the AdView.
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        //  Pause the AdView.
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    /**
     * Picks new colours and an angle, paints both gradient layers, and advances adCount against a
     * limit of 6: from 0 it climbs to 7 over seven calls and the eighth resets it and attempts an
     * interstitial, if no quote loads happen in between. Any exception, for example quoteObject
     * not yet assigned, is caught and ignored.
     */
    private fun changeGradient() {
        try {
            val gradient = F.randomGradient().toIntArray()
            val angle = angleList.random().toFloat()

            findViewById<FrameLayout>(R.id.gradient).setGradient(
                gradient,
                0,
                angle
            )
            findViewById<FrameLayout>(R.id.blurMask).setGradient(
                gradient,
                0,
                angle
            )
            // The colours must reach quoteObject before gradientAngle, which repaints both layers
            // from quoteObject.gradient; in the other order it would repaint with the previous
            // colours.
            quoteObject.gradient = gradient

            gradientAngle(angle)
            if(adCount<=6){
                adCount += 1
            }else{
                adCount = 0
                showFullScreenAds()
            }
        }catch (e: Exception){

        }
    }

    /**
     * Paints the author box with new random colours using setGradient's remaining parameters at
     * their defaults and records them in quoteObject; unlike changeGradient it is not wrapped in a
     * try.
     */
    private fun changeGradientAuthor() {
        val gradient = F.randomGradient().toIntArray()
        findViewById<FrameLayout>(R.id.authorLayout).setGradient(
            gradient
        )

        quoteObject.authorGradient = gradient
    }

    /**
     * Fetches only a new background, keeping the current text, and shows the smaller progressImage
     * spinner rather than the full-screen one. Its own counter adCounts goes 0 to 4 and then
     * resets, so every fifth successful image change attempts an interstitial.
     */
    private fun changeImage() {
        loading = true
        findViewById<LottieAnimationView>(R.id.progressImage).show()

        ImageHandler.getBitmap(bitmap, this) { res ->
            if (res != null) {
                loading = false
                this.bitmap = res

                findViewById<ImageView>(R.id.background).setImageBitmap(res)

                if (adCounts<=3){
                    adCounts += 1
                }else{
                    adCounts = 0
                   showFullScreenAds()
                }
            } else {
                loading = false
                toast("error fetching quote image")
            }

            findViewById<LottieAnimationView>(R.id.progressImage).gone()
        }

    }



    private var adCount:Int = 0
    private var adCounts:Int = 0
    /**
     * If the ad object already exists, a new load is requested only when it is neither loading nor
     * loaded, so repeated calls don't stack requests. Otherwise it creates the ad, requests the
     * first load and sets a listener that requests a fresh ad whenever one is closed, so the next
     * showFullScreenAds can find it ready.
     */
    private fun loadFullscreenAd() {
        if (mInterstitialAd != null) {
            if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequest)
            }
            return
        }
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd?.adUnitId = getString(R.string.Ad_Interstitial)
        val adRequest = AdRequest.Builder().build()
        mInterstitialAd!!.loadAd(adRequest)

        mInterstitialAd?.adListener = object : AdListener() {
            override fun onAdLeftApplication() {
            }

            override fun onAdClosed() {
                val adRequests = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequests)
            }

            override fun onAdFailedToLoad(i: Int) {
            }

            override fun onAdLoaded() {
            }

            override fun onAdOpened() {
            }
        }

    }

    /**
     * Turns the screen width from pixels into dp for the adaptive banner; for example, 1080 px at
     * density 2.75 gives 392.7, truncated by toInt to 392.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        val adWidth = (outMetrics.widthPixels / density).toInt()

        // Get adaptive banner for orientation
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Creates the banner, adds it to adContainer and loads it; the listener shows the container
     * when an ad arrives and hides it when loading fails.
     */
    private fun showBannerAd() {

        adView = AdView(this)
        val adSize = getAdSize()
        adView!!.adSize = adSize
        adView!!.adUnitId = getString(R.string.Ad_Banner)

        findViewById<FrameLayout>(R.id.adContainer).addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
        adView!!.adListener = object : AdListener() {
            override fun onAdClosed() {
            }

            override fun onAdFailedToLoad(p0: Int) {
                // INVISIBLE rather than GONE, so the container keeps its space in the layout after
                // a failed load.
                findViewById<FrameLayout>(R.id.adContainer).visibility = View.INVISIBLE

            }

            override fun onAdLeftApplication() {
            }

            override fun onAdOpened() {
            }

            override fun onAdLoaded() {
                findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
            }
        }
    }

    // Display an interstitial ad
    fun showFullScreenAds() {
        // Never waits for an ad: if none is loaded yet it only starts a load when none is running,
        // and the current request shows nothing.
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd?.show()
            } else {
                if (!mInterstitialAd!!.isLoading) {
                    loadFullscreenAd()
                }
            }
        } else {
            loadFullscreenAd()
        }
    }

    /**
     * Captures the given layout, writes it as images/image.png in the cache directory, makes the
     * hidden controls visible again, then offers that file to other apps through a chooser. A
     * write failure is only printed, and the code after the try still runs.
     */
    private fun shareImage(v: RelativeLayout){

        try {
            v.setDrawingCacheEnabled(true)
            var bitmap = Bitmap.createBitmap(v.getDrawingCache())
            var mDir = File(cacheDir, "images")

            mDir.mkdirs()

            // Overwrites the same file on every share and save, so only the latest capture is kept
            // at this path.
            val fout = FileOutputStream(mDir.toString() + "/image.png")
            bitmap.compress(Bitmap.CompressFormat.PNG,100,fout)
            mDir.delete()
            fout.close()

            findViewById<LinearLayout>(R.id.actions).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.close).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.shareQuote).visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.adContainer).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.changeLanguage).visibility = View.VISIBLE




        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val imagePath = File(cacheDir, "images")
        val newFile = File(imagePath, "image.png")
        val contentUri =
            FileProvider.getUriForFile(this, "com.app.whatsapp.status.quote.download.fileprovider", newFile)
        if (contentUri != null) {
            val shareIntent = Intent()
            // Plain text sent together with the image, built around this app's packageName.
            val app_link ="Whatsapp Status Saver - Download : https://play.google.com/store/apps/details?id=${packageName}"

            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, app_link) // Simple text and Uri
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.setDataAndType(contentUri, contentResolver.getType(contentUri))
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri)
            // The chooser is started with request code 111.
            startActivityForResult(Intent.createChooser(shareIntent, "Choose an app"), 111)
        }
    }

    /**
     * Only defers to the default back handling, which the close button also triggers through
     * onClick.
     */
    override fun onBackPressed() {
        super.onBackPressed()

    }


}
