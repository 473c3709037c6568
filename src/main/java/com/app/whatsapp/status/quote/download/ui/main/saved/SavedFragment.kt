/*
 * A saved-statuses screen made of a tab strip bound to a view pager, whose pages come from
 * SavedStatusesPagerAdapter. onCreate opts into options-menu callbacks. onViewCreated wires the
 * tabs and pager after the layout is inflated. The adapter gets childFragmentManager, so the page
 * fragments are nested under this fragment instead of the activity.
 */
package com.app.whatsapp.status.quote.download.ui.main.saved

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.ui.adapters.pagers.SavedStatusesPagerAdapter
import com.app.whatsapp.status.quote.download.utils.getCompatActivity

import kotlinx.android.synthetic.main.tabbed_viewpager_fragment.view.*

import timber.log.Timber

class SavedFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment to receive options-menu callbacks from its activity.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.tabbed_viewpager_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.d("onViewCreated")
        // Must run after inflation, because setupPager reaches the views through requireView().
        setupPager()
    }


    private fun setupPager() {
        // The tabs are linked before the pager has an adapter; TabLayout fills its tabs when the
        // adapter is set on the next line.
        requireView().fragmentTabs.setupWithViewPager(requireView().fragmentViewPager)
        requireView().fragmentViewPager.adapter =
            SavedStatusesPagerAdapter(getCompatActivity(), childFragmentManager)
    }

    companion object {
        @JvmStatic
        fun newInstance(): SavedFragment {
            return SavedFragment()
        }

        const val TAG = "SavedFragment"
    }


}
