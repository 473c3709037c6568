/*
 * Hosts a tab bar linked to a ViewPager whose pages come from StatusProvidersPagerAdapter. The
 * layout is inflated in onCreateView, and the pager is wired in onViewCreated, once requireView
 * can return the view.
 */
package com.app.whatsapp.status.quote.download.ui.main.statuses

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.app.whatsapp.status.quote.download.R
import com.app.whatsapp.status.quote.download.ui.adapters.pagers.StatusProvidersPagerAdapter
import com.google.android.material.tabs.TabLayout

class StatusesFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.tabbed_viewpager_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
    }

    private fun setupPager() {
        // The tabs are linked before the adapter exists; they fill in when the adapter is set
        // below.
        requireView().findViewById<TabLayout>(R.id.fragmentTabs).setupWithViewPager(requireView().findViewById(R.id.fragmentViewPager));
        // Keeps two pages on each side of the current one alive rather than recreating them.
        requireView().findViewById<ViewPager>(R.id.fragmentViewPager).offscreenPageLimit = 2
        // The child fragment manager makes the pages belong to this fragment.
        requireView().findViewById<ViewPager>(R.id.fragmentViewPager).adapter = StatusProvidersPagerAdapter(childFragmentManager)
    }


    companion object {

        const val TAG = "StatusesFragment"

        @JvmStatic
        fun newInstance(): StatusesFragment {
            return StatusesFragment()
        }
    }

}
