/*
 * A progress sheet that deletes the statuses passed in its arguments. instance() stores the list
 * in a Bundle under ARG_ITEMS, and the statuses property lazily reads it back. execute() passes
 * the list to MainViewModel.deleteStatuses, whose LiveData drives the base class's progress
 * display.
 */
package com.app.whatsapp.status.quote.download.ui.main.saved

import android.os.Bundle

import androidx.lifecycle.LiveData

import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.data.ProgressState
import com.app.whatsapp.status.quote.download.data.models.Status
import com.app.whatsapp.status.quote.download.ui.main.MainViewModel
import com.app.whatsapp.status.quote.download.ui.main.ProgressBottomFragment

import org.koin.android.ext.android.getKoin

class DeleteStatusProgressBottomFragment : ProgressBottomFragment() {

    /**
     * Resolved from Koin's root scope on first use, not through a fragment ViewModel provider.
     */
    private val mainViewModel: MainViewModel by lazy {
        getKoin().rootScope.get<MainViewModel>()
    }

    /**
     * Read on first access. It throws if the arguments or the list are absent, so create the sheet
     * through instance().
     */
    private val statuses: List<Status> by lazy {
        arguments?.getParcelableArrayList<Status>(ARG_ITEMS)
            ?: throw IllegalArgumentException("arguments must not be null")
    }

    override val progressIconRes: Int = R.drawable.ic_delete
    override val titleRes: Int = R.string.deleting_status
    override val descRes: Int = R.string.delete_progress_details
    init {
        isCancelable = false
    }

    override fun execute(): LiveData<ProgressState> {
        return mainViewModel.deleteStatuses(statuses)
    }

    companion object{
        /**
         * The class name prefix keeps this key apart from other argument keys.
         */
        private const val ARG_ITEMS = "DeleteStatusProgressBottomFragment:args:statuses"
        @JvmStatic
        fun instance(items: ArrayList<Status>): DeleteStatusProgressBottomFragment {
            val fragment = DeleteStatusProgressBottomFragment()
            fragment.arguments = Bundle().apply {
                putParcelableArrayList(ARG_ITEMS, items)
            }
            return fragment
        }

        /**
         * The base class passes the fragment's tag to its host on dismiss, so showing the sheet
         * with this value lets the host recognise it.
         */
        const val TAG = "DeleteStatusProgressBottomFragment"
    }
}
