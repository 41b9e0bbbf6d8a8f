package com.syvolor.spin.one.point

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.ui.fragment.LazyFragment
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.PagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * Content selection fragment
 */
class HomeFragment
/**
 * Default constructor
 */
constructor() : LazyFragment() {

    //region Members

    /**
     * Content root view
     */
    private var rootView: View? = null

    /**
     * Tab layout
     */
    private lateinit var tabLayout: TabLayout

    /**
     * Main content host activity
     */
    private var mainActivity: MainActivity? = null

    //endregion

    //region Private Methods


    /**
     * For tab layout to create icon
     *
     * @param position tab position
     */
    private fun configureTab(position: Int, titles: Array<String>, icons: IntArray, tabLayout: TabLayout?) {
        // Three levels of fallback: a custom label with an icon, then a plain title if any step
        // throws, and the tab layout is hidden if even that fails.
        try {
            // Use label with icon
            val layout = mainActivity!!.getAdHelper().inflateView(requireContext(), R.layout.l_tab, null) as RelativeLayout

            val titleText = layout.findViewById<TextView>(R.id.x_tab_title)
            titleText.setText(titles[position])

            mainActivity!!.getAdHelper().setMaxLines(layout.findViewById(R.id.x_tab_title), 1)


            val icon = layout.findViewById<ImageView>(R.id.x_tab_icon)
            icon.setImageResource(icons[position])


            tabLayout!!.getTabAt(position)!!.setCustomView(layout)
        } catch (e: Exception) {
            try {
                // Use simple label
                tabLayout!!.getTabAt(position)!!.setText(titles[position])
            } catch (eL: Exception) {
                // Hide layout
                tabLayout!!.setVisibility(View.GONE)
            }

        }

    }

    /**
     * Setup view of main view. tab layout and view pager
     */
    private fun setupTabsAndPager() {
        // Initialize view
        tabLayout = rootView!!.findViewById(R.id.x_tabs_panel)

        // View pager
        val viewPager: ViewPager = rootView!!.findViewById(R.id.x_viewpager)

        // Tab title
        val tabTitles = arrayOf(getString(R.string.s_points), getString(R.string.s_spin))

        // Tab icon
        val tabIcons = intArrayOf(R.mipmap.i_win, R.mipmap.i_spin)

        // Setup tabs
        tabLayout.setupWithViewPager(viewPager)

        // Create view pager adapter
        val adapter = PagerAdapter(childFragmentManager, false)

        val pointFragment = PointFragment()
        val spinFragment = SpinFragment()

        spinFragment.setActivityAndListener(mainActivity, this)
        // Both fragments are wired before they join the adapter; the point fragment also receives
        // the spin fragment.
        pointFragment.setDependencies(mainActivity, spinFragment, this)

        // Populate pager adapter
        adapter.addFragment(pointFragment, tabTitles[0])
        // Insertion order fixes page indexes: 0 is points and 1 is spin, matching tabTitles,
        // tabIcons and the positions checked in TabPageListener.
        adapter.addFragment(spinFragment, tabTitles[1])

        // The tab layout was linked before any adapter existed; it builds its tabs from the
        // adapter set here, and configureTab needs those tabs present.
        viewPager.setAdapter(adapter)

        // View pager caching, keep all fragments
        viewPager.setOffscreenPageLimit(2)

        // Configure tabs
        // For label and icons
        configureTab(0, tabTitles, tabIcons, tabLayout)
        configureTab(1, tabTitles, tabIcons, tabLayout)
        // Configure listeners
        viewPager.addOnPageChangeListener(TabPageListener(pointFragment, spinFragment))

        // Runs after the page listener is attached, so the resulting move to page 1 reaches
        // TabPageListener.
        selectTab(1)
    }

    //endregion

    //region Life Cycle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Get view reference
        rootView = inflater.inflate(R.layout.l_body, container, false)

        // Setup pager and tabs
        setupTabsAndPager()

        return rootView
    }


    /**
     * Select second tab
     * will return true if already selected
     *
     * @return selection status
     */
    fun selectSecondTab(): Boolean {
        // Returns true and changes nothing when tab 1 is already selected; otherwise it selects
        // tab 1 and returns false.
        return if (tabLayout.getSelectedTabPosition() == 1) {
            true
        } else {
            tabLayout.getTabAt(1)!!.select()
            false
        }
    }

    fun selectTab(index: Int) {
        // Valid indexes are 0 and 1; any other index has no tab and throws.
        tabLayout.getTabAt(index)!!.select()
    }

    /**
     * Set main content host activity
     *
     * @param mainActivity main content host activity
     */
    fun setMainActivity(mainActivity: MainActivity?) {
        // Must be set before the view is created: configureTab uses it, and without it both tabs
        // fall back to plain titles.
        this.mainActivity = mainActivity
    }

    // Nothing to load here; each page loads its data from TabPageListener.
    override fun loadData() {

    }

    override fun releaseData() {

    }

    //endregion

    //region View pager page swipe listener

    /**
     * Pager adapter page change listener
     */
    class TabPageListener
    /**
     * Constructor
     *
     * @param pointFragment point fragment
     * @param spinFragment  spin fragment
     */
    internal constructor(
            //region Members

            /**
             * Point fragment
             */
            private val pointFragment: PointFragment,

            /**
             * Spin fragment
             */
            private val spinFragment: SpinFragment) : ViewPager.OnPageChangeListener {
        //endregion

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }


        // Only positions 0 and 1 trigger a load; any other position is ignored.
        override fun onPageSelected(position: Int) {
            if (position == 0) {
                // Point page
                pointFragment.loadData()
            } else if (position == 1) {
                // Spin page
                spinFragment.loadData()
            }
        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    //endregion
}
