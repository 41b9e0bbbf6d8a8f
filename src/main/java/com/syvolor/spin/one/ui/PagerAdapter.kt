/*
 * Supplies fragments to a ViewPager from two parallel lists, which addFragment keeps the same
 * length so that one position indexes both. Only the current page reaches the resumed state, and
 * titles are returned only when showTitles is set.
 */
package com.syvolor.spin.one.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PagerAdapter(fm: FragmentManager, private var showTitles: Boolean) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var fragments: ArrayList<Fragment> = ArrayList()
    private var titles: ArrayList<String> = ArrayList()
    override fun getCount() = fragments.size
    override fun getPageTitle(position: Int): CharSequence? {
        return if (showTitles) titles[position] else null
    } // no title when titles are hidden
    override fun getItem(position: Int) = fragments[position]
    fun addFragment(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }
}
