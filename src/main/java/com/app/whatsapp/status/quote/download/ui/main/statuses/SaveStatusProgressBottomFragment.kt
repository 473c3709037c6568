/*
 * Shows progress while a list of statuses is saved. The instance factory packs the statuses into
 * the arguments bundle, the lazy statuses property reads them back on first use, and execute
 * passes them to the injected MainViewModel's saveStatuses, returning its LiveData of
 * ProgressState to the base class along with the title, description and icon resources given here.
 */
package com.app.whatsapp.status.quote.download.ui.main.statuses

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.ProgressState
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.ui.main.ProgressBottomFragment
import org.koin.android.ext.android.inject

class SaveStatusProgressBottomFragment : ProgressBottomFragment() {

    /**
     * Runs at construction, so the fragment is non-cancelable before any lifecycle call.
     */
    init {
        isCancelable = false
    }

    private val mainViewModel: MainViewModel by inject()
    /**
     * Read on first access. A missing bundle or a missing list ends in IllegalArgumentException.
     */
    private val statuses: List<Status> by lazy {
        arguments?.getParcelableArrayList<Status>(ARG_ITEMS)?.let { requireNotNull(it) { "statuses must not be null" } }
                ?: throw IllegalArgumentException("arguments must not be null")
    }

    override fun execute(): LiveData<ProgressState> =
            mainViewModel.saveStatuses(statuses)

    override val titleRes: Int
        get() = R.string.saving_status

    override val descRes: Int
        get() = R.string.save_progress_details

    override val progressIconRes: Int
        get() = R.drawable.ic_download

    companion object {

        const val TAG = "SaveStatusProgressBottomFragment"
        private const val ARG_ITEMS = "SaveStatusProgressBottomFragment:args:statuses"

        /**
         * Use this factory so that statuses can find its list.
         */
        @JvmStatic
        fun instance(items: ArrayList<Status>): SaveStatusProgressBottomFragment =
                SaveStatusProgressBottomFragment().also { fragment ->
                    fragment.arguments = Bundle().also { it.putParcelableArrayList(ARG_ITEMS, items) }
                }
    }

}
