/*
 * Shows the user's point total, a redeem button and a list of label pairs (totals and the last
 * four spin results), all read from mainActivity.userPrefs. setDependencies has to run before the
 * view is created, because initViews dereferences mainActivity with !! and the button handler
 * dereferences the stored SpinFragment. onCreateView inflates the layout and calls initViews,
 * which registers a banner factory, starts the activity timer, binds and styles the views, then
 * fills them through updateContent. loadData later refreshes the same values, and onDestroyView
 * empties savedValues through releaseData.
 */
package com.syvolor.spin.one.point

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.ads.frequency.BannerHolder
import app.ui.fragment.LazyFragment
import com.syvolor.spin.one.R
import com.syvolor.spin.one.page.activity.MainActivity
import com.syvolor.spin.one.ui.StoreProvider
import com.syvolor.spin.one.ui.TwoLabelHolder
import java.util.HashMap

class PointFragment : LazyFragment() {

    /**
     * Set in onCreateView before initViews runs; initViews and the banner factory both find child
     * views through it.
     */
    private var rootView: View? = null

    private lateinit var info1: TextView
    private lateinit var info2: TextView
    private lateinit var redeem: Button

    private var totalCollectedItem: TwoLabelHolder? = null
    private var challengeItem: TwoLabelHolder? = null
    private var totalSpinItem: TwoLabelHolder? = null
    private var lastSpinItem: TwoLabelHolder? = null
    private var secondLastSpinItem: TwoLabelHolder? = null
    private var thirdLastSpinItem: TwoLabelHolder? = null
    private var fourthLastSpinItem: TwoLabelHolder? = null

    private var mainActivity: MainActivity? = null
    private var redeemHandler: SpinFragment? = null
    private var savedValues: HashMap<*, *>? = null

    private fun initViews() {
        // Each call to getStore wraps x_ad_body_1 in a new BannerHolder resized with
        // resizeToSmall(true, false); it reads rootView and mainActivity at call time, so both
        // must still be non-null then.
        mainActivity!!.setPrimaryAdFactory(object : StoreProvider {
            override fun getStore(): BannerHolder? {
                return BannerHolder(rootView!!.findViewById(R.id.x_ad_body_1),
                        mainActivity!!.tools).also { it.resizeToSmall(true, false) }
            }
        })
        // Both the timer's start value and its interval come from userPrefs.pointOne.
        val timerStart = mainActivity!!.userPrefs
                .pointOne.getSavedCounter()
        mainActivity!!.startTimer(timerStart, mainActivity!!.userPrefs
                .pointOne.intervalMillis)
        mainActivity!!.prepareTimer()
        info1 = rootView!!.findViewById(R.id.x_info_1)
        info2 = rootView!!.findViewById(R.id.x_info_2)
        redeem = rootView!!.findViewById(R.id.x_info_3)
        // Rows x_item_1 to x_item_7 map in order to the challenge text, total points, spin count
        // and history entries 0 to 3.
        challengeItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_1),
                mainActivity!!.tools)
        totalCollectedItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_2),
                mainActivity!!.tools)
        totalSpinItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_3),
                mainActivity!!.tools)
        lastSpinItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_4),
                mainActivity!!.tools)
        secondLastSpinItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_5),
                mainActivity!!.tools)
        thirdLastSpinItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_6),
                mainActivity!!.tools)
        fourthLastSpinItem = TwoLabelHolder(rootView!!.findViewById(R.id.x_item_7),
                mainActivity!!.tools)
        mainActivity!!.tools.setTextSizeRes(info1, R.dimen.dimen_30_sp)
        mainActivity!!.tools.setTextColorRes(info1, R.color.c_white_1)
        mainActivity!!.tools.setTextSizeRes(info2, R.dimen.dimen_12_sp)
        mainActivity!!.tools.setTextColorRes(info2, R.color.c_white_1)
        mainActivity!!.tools.setTextSizeRes(redeem, R.dimen.dimen_14_sp)
        mainActivity!!.tools.setTextColorRes(info1, R.color.c_white_1)
        redeem.setBackgroundResource(R.drawable.d_button_3)
        mainActivity!!.getPageStateHolder().applyBackground(redeem,
                0,
                ContextCompat.getColor(
                        context!!, R.color.c_white_1),
                R.drawable.d_button_3)
        // The button forwards to the SpinFragment given to setDependencies, passing true and
        // false; if that argument was null, a tap throws.
        redeem.setOnClickListener { redeemHandler!!.startSpin(true, false) }
        mainActivity!!.tools.setTextGravity(info1, Gravity.CENTER_HORIZONTAL)
        mainActivity!!.tools.setTextGravity(info2, Gravity.CENTER_HORIZONTAL)
        // Fills the labels on first creation; loadData reruns the same method for later refreshes.
        updateContent()
    }

    private fun updateContent() {
        // Shows pointCount as plain digits, e.g. 0 gives "0" and 150 gives "150".
        info1.text = if (mainActivity!!.userPrefs.pointCount == 0) "0" else mainActivity!!.userPrefs.pointCount.toString()
        info2.setText(R.string.s_total_points_till_now)
        redeem.setText(R.string.s_won)
        challengeItem!!.left.text = getString(R.string.s_lets_see_how_many_points_you_can_collect_be_the_worlds_top_player)
        mainActivity!!.tools.setTextGravity(challengeItem!!.left, Gravity.CENTER)
        totalCollectedItem!!.left.text = getString(R.string.s_total_points_collected)
        totalCollectedItem!!.right.text = mainActivity!!.userPrefs.totalPoints.toString()
        totalSpinItem!!.left.text = getString(R.string.s_total_spin)
        totalSpinItem!!.right.text = mainActivity!!.userPrefs.spinCount.toString()
        lastSpinItem!!.left.text = getString(R.string.s_your_most_recent_spin)
        // History index 0 goes with the most-recent label, and indexes 1 to 3 go with the second-,
        // third- and fourth-last labels; each entry is shown through toString.
        lastSpinItem!!.right.text = mainActivity!!.userPrefs.getHistory(0).toString()
        secondLastSpinItem!!.left.text = getString(R.string.s_your_second_last_spin)
        secondLastSpinItem!!.right.text = mainActivity!!.userPrefs.getHistory(1).toString()
        thirdLastSpinItem!!.left.text = getString(R.string.s_your_third_last_spin)
        thirdLastSpinItem!!.right.text = mainActivity!!.userPrefs.getHistory(2).toString()
        fourthLastSpinItem!!.left.text = getString(R.string.s_your_fourth_last_spin)
        fourthLastSpinItem!!.right.text = mainActivity!!.userPrefs.getHistory(3).toString()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        rootView = inflater.inflate(R.layout.l_point, container, false)
        initViews()
        return rootView
    }

    /**
     * Needs initViews to have run first: info1, info2 and redeem are lateinit and throw if read
     * before they are assigned.
     */
    override fun loadData() {
        updateContent()
    }

    /**
     * Must be called before onCreateView, since initViews uses the stored activity without a null
     * check.
     */
    fun setDependencies(mainActivity: MainActivity?, spinFragment: SpinFragment?,
                        homeFragment: HomeFragment?) {
        this.mainActivity = mainActivity
        redeemHandler = spinFragment
    }

    /**
     * releaseData runs after the superclass has torn down the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        releaseData()
    }

    override fun releaseData() {
        // A null map is left as it is; a non-null map is emptied but kept.
        if (savedValues != null) savedValues!!.clear()
    }

}
