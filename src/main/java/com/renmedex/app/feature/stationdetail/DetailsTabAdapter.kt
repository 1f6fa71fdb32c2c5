/*
 * Supplies the station detail pager with its tab fragments and their titles. The pages are built
 * once, when the adapter is constructed, and hasCharts decides whether the occupancy tab exists.
 * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible tab is resumed.
 */
package com.renmedex.app.feature.stationdetail

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentPagerAdapter
import com.renmedex.app.feature.stationdetail.fragment.connectors.StationConnectorsFragment
import com.renmedex.app.feature.stationdetail.fragment.information.StationInformationFragment
import com.renmedex.app.feature.stationdetail.fragment.occupancy.StationOccupancyFragment

/** The detail screen's tabs: connectors, information and, with charts, occupancy. */
class DetailsTabAdapter(private val activity: FragmentActivity, hasCharts: Boolean) :
    FragmentPagerAdapter(activity.supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Occupancy is last, so leaving it out shifts no other tab. With hasCharts false the count is
     * 2: position 0 is connectors and position 1 is information.
     */
    private val pages = listOfNotNull(
        StationConnectorsFragment.newInstance(),
        StationInformationFragment.newInstance(),
        if (hasCharts) StationOccupancyFragment.newInstance() else null
    )

    /**
     * FragmentPagerAdapter calls getItem only when its fragment manager has no fragment under that
     * position's tag, so after a recreation the restored fragments are used instead of these
     * instances.
     */
    override fun getItem(position: Int) = pages[position]

    override fun getCount() = pages.size

    /**
     * Each tab names itself through StationDetailBaseFragment.getPageTitle.
     */
    override fun getPageTitle(position: Int) = pages[position].getPageTitle(activity)
}
