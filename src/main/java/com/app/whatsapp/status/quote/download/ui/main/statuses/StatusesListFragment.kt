/*
 * Shows the statuses of one StatusProvider in a two-column staggered grid. The list reloads from
 * MainViewModel on every resume and pull-to-refresh, and an empty view replaces it when there is
 * no data or the load fails. A tap opens a preview, and a long press starts multi-select through
 * an action mode whose action sends the selected statuses to a save progress bottom sheet. While
 * resumed, the fragment listens on EventBus for NewStatusEvent of its own provider and offers a
 * refresh snackbar. A preview counter and the save action decide when an interstitial ad is shown,
 * and the ad reloads after each close.
 */
package com.app.whatsapp.status.quote.download.ui.main.statuses

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ActionMode
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.data.errors.ErrorDetails
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.data.results.OpResult
import com.app.whatsapp.status.quote.download.exceptions.AppNotFoundException
import com.app.whatsapp.status.quote.download.service.NewStatusEvent
import com.app.whatsapp.status.quote.download.ui.adapters.items.StatusItem
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.ui.main.ProgressBottomFragmentHost
import com.app.whatsapp.status.quote.download.ui.preview.PreviewActivity
import com.app.whatsapp.status.quote.download.ui.settings.SettingsHelper
import com.app.whatsapp.status.quote.download.utils.getCompatActivity
import com.app.whatsapp.status.quote.download.utils.gone
import com.app.whatsapp.status.quote.download.utils.launchApp
import com.app.whatsapp.status.quote.download.utils.now
import com.app.whatsapp.status.quote.download.utils.createStaggeredLayoutManager
import com.app.whatsapp.status.quote.download.utils.setVisibility
import com.app.whatsapp.status.quote.download.utils.show
import com.app.whatsapp.status.quote.download.utils.startRefresh
import com.app.whatsapp.status.quote.download.utils.stopRefresh
import com.app.whatsapp.status.quote.download.utils.toast
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.ISelectionListener
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.helpers.ActionModeHelper
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.android.synthetic.main.statuses_list_fragment.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class StatusesListFragment : Fragment(), ProgressBottomFragmentHost {

    /**
     * Read back from the name stored by instance(); missing arguments throw
     * IllegalArgumentException, and valueOf throws for a name that matches no enum constant.
     */
    private val provider: StatusProvider by lazy {
        val providerName = arguments?.getString(ARG_PROVIDER)
            ?: throw IllegalArgumentException("args must not be null")
        requireNotNull(StatusProvider.valueOf(providerName)) { "provider must not be null" }
    }
    /**
     * Counts previews opened since the last ad attempt; handleSelectedItem resets it.
     */
    private var count: Int = 0
    private val mainViewModel: MainViewModel by viewModel()
    private val settingsHelper: SettingsHelper by inject()
    /**
     * Stays null until loadFullscreenAd runs in onViewCreated, which creates it once and reuses it
     * afterwards.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * These four are assigned in setupStatusesList from onViewCreated, so onPause and the click
     * listeners rely on the view having been created first.
     */
    private lateinit var statusAdapter: ItemAdapter<StatusItem>
    private lateinit var fastAdapter: FastAdapter<StatusItem>
    private lateinit var selectExtension: SelectExtension<StatusItem>
    private lateinit var actionModeHelper: ActionModeHelper<StatusItem>

    /**
     * Built once by showRefreshSnack and reused, so repeated NewStatusEvents do not stack several
     * snackbars.
     */
    private var refreshSnackbar: Snackbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.statuses_list_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadFullscreenAd()
        setupStatusesList()
        // The empty view starts hidden until the first result decides whether it is needed.
        requireView().emptyView.gone()
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a fresh load and adds an observer bound to this fragment's lifecycle.
        refreshItems(provider)
        // Registration happens here and unregistration in onPause, so events arrive only while the
        // fragment is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
        // Finishing the action mode runs onDestroyActionMode, which turns pull-to-refresh back on.
        actionModeHelper.actionMode?.finish()
        refreshSnackbar?.dismiss()
    }

    /**
     * Events are delivered on the main thread, so the snackbar can be touched directly; events for
     * other providers are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NewStatusEvent) {
        if (event.provider == provider) {
            Timber.d("$provider: $event")
            showRefreshSnack()
        }
    }

    private fun setupStatusesList() {
        requireView().statusesRefreshLayout.setOnRefreshListener { refreshItems(provider) }
        val gridLayoutManager = createStaggeredLayoutManager(SPAN_COUNT)

        statusAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(statusAdapter)
        setupListSelection()
        setupListListeners()
        // The listeners read actionModeHelper only when a click happens, so assigning it after
        // setupListListeners is fine.
        actionModeHelper = ActionModeHelper(fastAdapter, R.menu.status_actions_menu, ActionBarCallBack())

        with(requireView().statusesList) {
            layoutManager = gridLayoutManager
            adapter = fastAdapter
        }
    }

    private fun setupListSelection() {
        selectExtension = fastAdapter.getSelectExtension()
        with(selectExtension) {
            selectWithItemUpdate = true
            isSelectable = true
            multiSelect = true
            // A long press selects the first item, and after that any number of items can be
            // selected.
            selectOnLongClick = true
            selectionListener = object : ISelectionListener<StatusItem> {
                @SuppressLint("TimberExceptionLogging")
                override fun onSelectionChanged(item: StatusItem, selected: Boolean) {
                    Timber.i("selected positions: ${selectExtension.selections}")
                }
            }
        }
    }


    private fun setupListListeners() {
        with(fastAdapter) {
            // The elvis turns a null helper result into false, so the click goes on to
            // onClickListener.
            onPreClickListener = { _, _, item, _ -> actionModeHelper.onClick(item) ?: false }
            // A preview opens only when nothing is selected; during a selection it returns false
            // and the click only toggles selection.
            onClickListener = { _, _, item, _ ->
                if (selectExtension.selections.isEmpty()) {
                    handleSelectedItem(item)
                    true
                } else false
            }
            // The long press is consumed only when the helper returns an ActionMode.
            onPreLongClickListener = { _, _, _, i -> actionModeHelper.onLongClick(getCompatActivity(), i) != null }
        }
    }

    private fun refreshItems(provider: StatusProvider) {
        // Loading starts the spinner, and both end states stop it after a 600 ms delay. Because
        // lastRefreshTime is written after handleSuccess, the new items are built with the
        // previous refresh time.
        mainViewModel.getStatusesForProvider(provider).observe(this, Observer { result ->
            when (result) {
                is OpResult.Loading -> requireView().statusesRefreshLayout.startRefresh()
                is OpResult.Success -> {
                    requireView().statusesRefreshLayout.stopRefresh(delay = 600)
                    handleSuccess(result.data)
                    settingsHelper.lastRefreshTime = now()
                }
                is OpResult.Failure -> {
                    requireView().statusesRefreshLayout.stopRefresh(delay = 600)
                    handleFailure(result.errorDetails)
                }
            }
        })
    }


    @Suppress("UNNECESSARY_SAFE_CALL")
    private fun loadFullscreenAd() {
        // An existing ad is reloaded only when it is neither loading nor loaded; otherwise the
        // call does nothing.
        if (mInterstitialAd != null) {
            if (!mInterstitialAd!!.isLoading && !mInterstitialAd!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequest)
            }
            return
        }

        // The first call builds the ad from the activity and the unit id string, then starts
        // loading at once.
        mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd!!.adUnitId = getString(R.string.Ad_Interstitial)
        mInterstitialAd!!.loadAd(AdRequest.Builder().build())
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
                // Preload the next interstitial once the current one is closed
                val adRequest = AdRequest.Builder().build()
                mInterstitialAd!!.loadAd(adRequest)
            }
        }
    }

    /**
     * This never waits: a ready ad is shown, and otherwise a load is only started for a later
     * call.
     */
    private fun showFullScreenAds() {
        if (mInterstitialAd != null) {
            if (mInterstitialAd!!.isLoaded) {
                mInterstitialAd!!.show()
            } else {
                if (!mInterstitialAd!!.isLoading) {
                    loadFullscreenAd()
                }
            }
        } else {
            loadFullscreenAd()
        }
    }

    private fun handleSelectedItem(item: StatusItem) {
        // The preview starts before any ad, so a shown ad appears over the preview.
        getCompatActivity().startActivity(PreviewActivity.intent(item.model, false, getCompatActivity()))

        // Trace from zero: the first four previews raise count to 4, and the fifth finds 4 > 3,
        // resets it to 0 and tries an ad, so an ad is attempted on every fifth preview.
        if (count <= 3) {
            count++
        } else{
            count = 0
            showFullScreenAds()
        }
    }

    private fun handleSelectedItems(items: Set<StatusItem>) {
        val statusesToSave = items
            .map { it.model }
            .toMutableList()

        // The models are copied into an ArrayList so that they can be handed to the bottom sheet
        // factory.
        val fragment = SaveStatusProgressBottomFragment.instance(ArrayList(statusesToSave))

        toast("Successfully Download")
        // The Handler is bound to the current main looper, so the ad attempt runs one second later
        // on the main thread.
        Handler().postDelayed(Runnable {
            showFullScreenAds()
        }, 1000)

        fragment.show(childFragmentManager, "SaveStatusProgressBottomFragment")
    }

    /**
     * The host callback only logs the tag of the dismissed sheet.
     */
    override fun onProgressBottomFragmentDismiss(tag: String?) {
        Timber.d("$tag progress fragment was dismissed")
    }

    private fun showRefreshSnack() {
        // The Refresh action reloads through the same path as pull-to-refresh.
        if (refreshSnackbar == null) {
            refreshSnackbar = Snackbar.make(requireView(), R.string.snack_refresh_msg, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.refresh) {
                    refreshItems(provider)
                }
        }

        refreshSnackbar?.apply {
            // This check keeps a second event from queueing the same snackbar again while it is
            // shown.
            if (!isShownOrQueued) {
                show()
            }
        }
    }

    private fun handleSuccess(statuses: List<Status>) {
        // Items are wrapped with the last close and refresh times from settings and replace the
        // whole list.
        if (statuses.isNotEmpty()) {
            requireView().emptyView.gone()

            val statusItems = statuses.map { StatusItem(it, settingsHelper.lastCloseTime, settingsHelper.lastRefreshTime) }
            statusAdapter.setNewList(statusItems)
        } else {
            val title = getString(R.string.no_statuses)
            val body = getString(R.string.no_statuses_body)
            // Only this case passes a provider, and that provider is needed to show the launch
            // button.
            showEmptyView(title, body, showOpenAppButton = true, statusProvider = provider)
        }
    }

    private fun handleFailure(errorDetails: ErrorDetails) {
        Timber.e(errorDetails.error, "error fetching statuses")
        // A missing app gets a body naming that app; any other error gets a generic message, and
        // neither shows the launch button.
        if (errorDetails.error is AppNotFoundException) {
            val title = getString(R.string.no_statuses)
            val body = getString(R.string.app_not_installed, errorDetails.error.appName)
            showEmptyView(title, body)
        } else {
            val title = getString(R.string.error_occurred)
            val body = getString(R.string.something_went_wrong)
            showEmptyView(title, body)
        }
    }

    private fun showEmptyView(
        title: String,
        body: String,
        showOpenAppButton: Boolean = false,
        statusProvider: StatusProvider? = null
    ) {
        requireView().emptyViewTextTitle.text = title
        requireView().emptyViewTextBody.text = body

        // The button is hidden by default, so failure views never offer it.
        requireView().emptyViewLaunchAppButton.setVisibility(showOpenAppButton)
        if (showOpenAppButton) {
            // A non-null provider is required whenever showOpenAppButton is true, or the !!
            // throws.
            requireView().emptyViewLaunchAppButton.text = getString(R.string.launch_app, statusProvider!!.displayName)
            requireView().emptyViewLaunchAppButton.setOnClickListener { getCompatActivity().launchApp(statusProvider) }
        }

        requireView().emptyView.show()
    }

    /**
     * Pull-to-refresh is disabled for the life of the action mode, so a reload cannot replace the
     * items while they are selected.
     */
    inner class ActionBarCallBack : androidx.appcompat.view.ActionMode.Callback {
        override fun onCreateActionMode(mode: androidx.appcompat.view.ActionMode, menu: Menu): Boolean {
            requireView().statusesRefreshLayout.isEnabled = false
            return true
        }

        /**
         * Returning false reports that the menu needed no update.
         */
        override fun onPrepareActionMode(mode: androidx.appcompat.view.ActionMode, menu: Menu): Boolean = false

        override fun onDestroyActionMode(mode: androidx.appcompat.view.ActionMode) {
            requireView().statusesRefreshLayout.isEnabled = true
        }

        override fun onActionItemClicked(mode: androidx.appcompat.view.ActionMode, item: MenuItem): Boolean {
            // Every menu item takes this path: the current selection is saved, and then the mode
            // is closed.
            handleSelectedItems(selectExtension.selectedItems)
            mode.finish()
            return true
        }
    }

    companion object {
        /**
         * Number of grid columns passed to the staggered layout manager.
         */
        private const val SPAN_COUNT = 2
        private const val ARG_PROVIDER = "StatusesListFragment:args:provider"

        @JvmStatic
        fun instance(provider: StatusProvider): StatusesListFragment {
            val listFragment = StatusesListFragment()
            listFragment.arguments = Bundle().apply {
                putString(ARG_PROVIDER, provider.name)
            }

            return listFragment
        }
    }
}
