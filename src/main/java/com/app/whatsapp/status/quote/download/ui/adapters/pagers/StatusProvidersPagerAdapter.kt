/*
 * Pages over the StatusProvider values, with one statuses list fragment per provider and the
 * provider's displayName as the page title. Each position indexes values() directly.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page's fragment reach the resumed
 * state.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.app.whatsapp.status.quote.download.data.StatusProvider
import com.app.whatsapp.status.quote.download.ui.main.statuses.StatusesListFragment
import timber.log.Timber

class StatusProvidersPagerAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm,
        BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment {
        // Logs the result of the tag lookup, and the next line runs the same lookup again.
        Timber.i("found fragment for position=${fm.findFragmentByTag(tagForPosition(position))}")
        // Reuses a fragment tagged with the provider's packageName; otherwise it creates a new
        // list fragment for that provider.
        return fm.findFragmentByTag(tagForPosition(position))
                ?: StatusesListFragment.instance(providerForPosition(position))
    }

    override fun getCount(): Int = StatusProvider.values().size

    override fun getPageTitle(position: Int) = titleForPosition(position)

    private fun providerForPosition(position: Int) = StatusProvider.values()[position]

    private fun tagForPosition(position: Int) = providerForPosition(position).packageName

    private fun titleForPosition(position: Int) = providerForPosition(position).displayName
}
