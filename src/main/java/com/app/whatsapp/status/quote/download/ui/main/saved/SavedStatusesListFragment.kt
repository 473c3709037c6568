/*
 * Shows the saved statuses of one type in a two-column staggered grid and reloads them from
 * MainViewModel on resume, on a swipe-to-refresh, and when a progress bottom sheet hosted here is
 * dismissed. A tap with nothing selected opens the status in PreviewActivity. A long press starts
 * a multi-select action mode, and its menu action asks for confirmation before handing the chosen
 * statuses to a deletion bottom sheet. Each OpResult from the view model drives the refresh
 * spinner, the list contents and the empty or error panel. An interstitial ad is requested when
 * the view is created and shown one second after a deletion is confirmed.
 */
package com.app.whatsapp.status.quote.download.ui.main.saved

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.results.OpResult
import com.app.whatsapp.status.quote.download.ui.adapters.items.StatusItem
import com.app.whatsapp.status.quote.download.ui.adapters.pagers.SavedStatusType
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.ui.main.ProgressBottomFragmentHost
import com.app.whatsapp.status.quote.download.ui.preview.PreviewActivity
import com.app.whatsapp.status.quote.download.utils.createStaggeredLayoutManager
import com.app.whatsapp.status.quote.download.utils.getCompatActivity
import com.app.whatsapp.status.quote.download.utils.gone
import com.app.whatsapp.status.quote.download.utils.show
import com.app.whatsapp.status.quote.download.utils.startRefresh
import com.app.whatsapp.status.quote.download.utils.stopRefresh
import com.app.whatsapp.status.quote.download.utils.toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.helpers.ActionModeHelper
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

class SavedStatusesListFragment: Fragment(), ProgressBottomFragmentHost {

    /**
     * instance stores the enum constant's name under ARG_TYPE, and the lazy type property reads it
     * back with valueOf, so both sides must use the same key and name.
     */
    companion object{
        private const val ARG_TYPE = "SavedStatusesListFragment:args:type"
        private const val SPAN_COUNT = 2

        @JvmStatic
        fun instance(type: SavedStatusType): SavedStatusesListFragment {
            return SavedStatusesListFragment().also {
                it.arguments = Bundle().apply {
                    putString(ARG_TYPE, type.name)
                }
            }
        }
    }

    private val mainViewModel : MainViewModel by viewModel()
    private lateinit var statusAdapter: ItemAdapter<StatusItem>
    private lateinit var fastAdapter : FastAdapter<StatusItem>
    //extension
    private lateinit var selectExtension : SelectExtension<StatusItem>
    //helper, must be initialized after getting an instance of SelectExtension
    private lateinit var actionModeHelper: ActionModeHelper<StatusItem>

    /**
     * Null until loadFullscreenAd first runs; the same object is then reused and reloaded rather
     * than recreated.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * default type should enforce
     * that args are always passed
     * */
    private val type : SavedStatusType by lazy {
        // Evaluated on first access, in onResume or a refresh, after arguments are attached. It
        // throws if there are no arguments or no ARG_TYPE string, and valueOf also throws if the
        // stored name matches no SavedStatusType constant.
        arguments?.getString(ARG_TYPE)?.let {
            SavedStatusType.valueOf(it)
        } ?: throw IllegalArgumentException("args must not be null")}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.saved_statuses_list_fragment,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupStatusesList()

        // Hides the empty panel until the first result decides whether it should show.
        requireView().findViewById<LinearLayout>(R.id.emptyView).gone()
        loadFullscreenAd()

    }

    override fun onResume() {
        super.onResume()
        // Runs every time the fragment becomes visible, so statuses saved while it was in the
        // background appear without a manual swipe.
        refreshItems(type)
    }

    private fun setupStatusesList(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
            .run {
                setOnRefreshListener {
                    refreshItems(type)
                }
            }

        val layoutManager = createStaggeredLayoutManager(SPAN_COUNT)
        statusAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(statusAdapter)

        setupListSelection()
        setupListListeners()
        // Built after setupListSelection so the select extension already exists, as the field note
        // requires. The listeners set just before only read actionModeHelper when a click happens,
        // and by then it is assigned.
        actionModeHelper = ActionModeHelper(fastAdapter, R.menu.saved_status_menu, ActionBarCallBack())

        requireView().findViewById<RecyclerView>(R.id.savedStatusesList)
            .run {
                this.layoutManager = layoutManager
                this.adapter = fastAdapter
            }
    }

    private fun setupListSelection(){
        //extension
        selectExtension = fastAdapter.getSelectExtension()
        selectExtension.run {
            selectWithItemUpdate = true
            isSelectable = true
            multiSelect = true
            selectOnLongClick = true
            selectionListener = object : ISelectionListener<StatusItem> {
                override fun onSelectionChanged(item: StatusItem, selected: Boolean) {
                    Timber.i("selected positions: ${selections.toString()}")
                }
            }
        }
    }

    private fun setupListListeners(){
        // While action mode is active, the helper handles the tap as a selection toggle. A null
        // result counts as not consumed, so the tap falls through to onClickListener.
        fastAdapter.onPreClickListener = { _, _, item, pos ->
            actionModeHelper.onClick(item) ?: false
        }

        // Opens the preview only when nothing is selected. Returning false otherwise leaves the
        // tap to the selection handling.
        fastAdapter.onClickListener = setOnClickListener@{ _, _, item, _ ->
            if(selectExtension.selections.isEmpty()){
                handleSelectedItem(item)
                return@setOnClickListener true
            }
            return@setOnClickListener false
        }

        // Starts the action mode through the helper for the pressed position. The long press
        // counts as consumed only if a mode was actually returned.
        fastAdapter.onPreLongClickListener = setOnPreLongClickListener@{ _, _, _, pos ->
            val actionMode = actionModeHelper.onLongClick(getCompatActivity(), pos)
            return@setOnPreLongClickListener actionMode != null
        }
    }

    /**
     * Observes the view model's result with the fragment as lifecycle owner. Loading shows the
     * spinner. Success and Failure both stop it with a 600 ms delay before updating the list or
     * the error panel.
     */
    private fun refreshItems(type: SavedStatusType){
        mainViewModel.getSavedStatusesForFilter(type).observe(this, Observer { result ->
            when(result){
                is OpResult.Loading -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
                        .startRefresh()
                }
                is OpResult.Success -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
                        .stopRefresh(600L)
                    handleSuccess(result.data)
                }
                is OpResult.Failure -> {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
                        .stopRefresh(600L)
                    handleFailure(result.errorDetails)
                }
            }
        })
    }

    private fun handleSelectedItem(statusItem: StatusItem){
        getCompatActivity().startActivity(PreviewActivity.intent(statusItem.model, true, getCompatActivity()))
    }

    /**
     * Returns a dialog callback that captures the selected items. It dismisses the dialog, shows a
     * toast and posts the ad to run 1000 ms later. It then copies each item's Status into an
     * ArrayList for DeleteStatusProgressBottomFragment. The sheet is shown on
     * childFragmentManager, so this fragment is its parent.
     */
    private fun positiveClickListener(statusItems: Set<StatusItem>) = { dialogInterface:DialogInterface, _:Int ->
        dialogInterface.dismiss()
        toast("Successfully Deleted")

        Handler().postDelayed(
            {
                showFullScreenAds()
            },
            1000
        )
        val statusesToDelete = ArrayList<Status>(statusItems.map { it.model })
        val bottomFragment = DeleteStatusProgressBottomFragment.instance(statusesToDelete)
        bottomFragment.show(childFragmentManager,DeleteStatusProgressBottomFragment::class.java.simpleName)
    }

    /**
     * Only closes the dialog; nothing is deleted and the selection was already ended when the
     * action mode finished.
     */
    private val negativeClickListener = {dialogInterface:DialogInterface,_:Int ->
        dialogInterface.dismiss()}

    /**
     * Uses the activity as the dialog context. Nothing happens to the items until the positive
     * button is pressed.
     */
    private fun handleSelectedItems(statusItems: Set<StatusItem>){
        getCompatActivity().run {
            AlertDialog.Builder(this)
                .setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.yes,positiveClickListener(statusItems))
                .setNegativeButton(R.string.no,negativeClickListener)
                .show()
        }
    }

    /**
     * Reloads the list after a progress sheet closes so statuses it removed disappear from the
     * grid; the tag is only logged.
     */
    override fun onProgressBottomFragmentDismiss(tag: String?) {
        Timber.d("$tag was dismissed")
        refreshItems(type)
    }

    /**
     * A non-empty result replaces the adapter contents with one StatusItem per Status, for example
     * 3 statuses give 3 cells. An empty result shows the no-saved-items message and also clears
     * the adapter, so cells from an earlier load do not stay behind the panel.
     */
    private fun handleSuccess(statuses: List<Status>){
        if(statuses.isNotEmpty()){
            requireView().findViewById<LinearLayout>(R.id.emptyView).gone()
            val statusItems = statuses.map {
                StatusItem(it, -1, -1)
            }
            statusAdapter.setNewList(statusItems)
        }else{
            val emptyViewTitle = getString(R.string.no_saved_items)
            val emptyViewBody = getString(R.string.no_saved_statuses_body)
            showEmptyView(emptyViewTitle,emptyViewBody)
            statusAdapter.setNewList(listOf())
        }
    }

    override fun onPause() {
        super.onPause()
        // Ends any active action mode when leaving the screen so the selection does not survive.
        // Ending it runs onDestroyActionMode, which turns swipe refresh back on.
        actionModeHelper.actionMode?.finish()
    }

    /**
     * Logs the error and shows an error message in the empty panel. Unlike handleSuccess, it
     * leaves the adapter's current items as they are.
     */
    private fun handleFailure(errorDetails: ErrorDetails){
        Timber.e(errorDetails.error,"error fetching statuses")
        val emptyViewTitle = getString(R.string.error_occurred)
        val emptyViewBody = getString(R.string.something_went_wrong)
        showEmptyView(emptyViewTitle,emptyViewBody)
    }

    /**
     * Sets both texts before making the panel visible, so it never shows with the previous
     * message.
     */
    private fun showEmptyView(title: String,body: String){
        requireView().findViewById<AppCompatTextView>(R.id.emptyViewTextTitle)
            .text = title
        requireView().findViewById<AppCompatTextView>(R.id.emptyViewTextBody)
            .text = body
        requireView().findViewById<LinearLayout>(R.id.emptyView).show()
    }

    /**
     * The first call creates the ad with the hosting activity, sets its unit id and requests it.
     * It also attaches a listener that requests a fresh ad after each one is closed. Later calls
     * send a new request only when the ad is neither loading nor loaded, which avoids duplicate
     * requests.
     */
    private fun loadFullscreenAd() {
        if (mInterstitialAd == null) {
            mInterstitialAd = InterstitialAd(activity)
            // set the ad unit ID
            mInterstitialAd?.adUnitId = getString(R.string.Ad_Interstitial)
            mInterstitialAd?.loadAd(AdRequest.Builder().build())
            mInterstitialAd?.adListener = object : AdListener() {
                override fun onAdLoaded() {}

                override fun onAdLeftApplication() {}
                override fun onAdOpened() {}
                override fun onAdClosed() {
                    // Load the next interstitial.
                    mInterstitialAd?.loadAd(AdRequest.Builder().build())
                }

                override fun onAdFailedToLoad(errorCode: Int) {}
            }
        } else if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
            val adRequest = AdRequest.Builder().build()
            mInterstitialAd?.loadAd(adRequest)
        }
    }

    /**
     * Shows the ad only if one is already loaded. While a load is in progress nothing is shown.
     * Otherwise a load is started for a later call, and nothing appears this time.
     */
    fun showFullScreenAds() {
        if (mInterstitialAd == null) {
            loadFullscreenAd()
        } else if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd?.show()
        } else if (mInterstitialAd!!.isLoading) {
            // do nothing
        } else {
            loadFullscreenAd()
        }
    }

    /**
     * Swipe refresh is disabled for as long as the action mode lives, so a pull cannot reload the
     * list while items are selected.
     */
    inner class ActionBarCallBack: ActionMode.Callback{
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Any menu item leads to the delete confirmation with the current selection. The mode
            // is then finished, which re-enables swipe refresh.
            handleSelectedItems(selectExtension.selectedItems)
            mode.finish()
            return true
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
                .isEnabled = false
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.savedStatusesRefreshLayout)
                .isEnabled = true
        }

        /**
         * Returning false reports that the menu was not changed.
         */
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

}
