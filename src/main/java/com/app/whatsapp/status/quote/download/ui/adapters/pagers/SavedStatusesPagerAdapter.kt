/*
 * Pages over SavedStatusType, with one list fragment per type and the type's localized name as the
 * page title. Each position maps to values()[position], so a position outside 0 until the number
 * of types throws.
 */
package com.app.whatsapp.status.quote.download.ui.adapters.pagers

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.app.whatsapp.status.quote.download.ui.main.saved.SavedStatusesListFragment

class SavedStatusesPagerAdapter(
    private val context: Context,
    private val fm: FragmentManager
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

  /**
   * Reuses a fragment already registered in fm under the type's name; otherwise it creates a new
   * list fragment for that type.
   */
  override fun getItem(position: Int): Fragment =
      fm.findFragmentByTag(tagForPosition(position)) ?: SavedStatusesListFragment.instance(typeForPosition(position))

  override fun getCount(): Int = SavedStatusType.values().size

  override fun getPageTitle(position: Int) = titleForPosition(position)

  private fun typeForPosition(position: Int) = SavedStatusType.values()[position]

  private fun tagForPosition(position: Int) = typeForPosition(position).name

  private fun titleForPosition(position: Int) = typeForPosition(position).displayName(context)
}
