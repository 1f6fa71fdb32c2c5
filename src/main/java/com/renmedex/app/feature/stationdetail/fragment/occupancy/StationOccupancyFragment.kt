/*
 * Shows the chosen weekday's occupancy for the shared station as one row per hour. The spinner
 * feeds the chosen day into a BehaviorSubject, and that stream is combined with the station id.
 * Each new id and day pair clears the list, shows the progress bar and starts a fresh load. The
 * previous load is dropped by switchMap, so the rows on screen always belong to the last choice.
 */
package com.renmedex.app.feature.stationdetail.fragment.occupancy

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.isVisible
import com.renmedex.app.base.misc.DateUtils
import com.renmedex.app.feature.stationdetail.StationDetailBaseFragment
import com.renmedex.edriver.stationdetail.R
import com.renmedex.model.charging.Occupancy
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.charging.isToday
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.BehaviorSubject
import kotlin.math.roundToInt

/** The station's usual occupancy per hour of a chosen weekday, today at first. */
class StationOccupancyFragment : StationDetailBaseFragment() {

    /**
     * The list order fixes the spinner positions; position i is days[i].
     */
    private val days = WEEKDAY.values().toList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_station_occupancy, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new subject per view, so a rebuilt view starts again at today. first throws if no
        // WEEKDAY value reports isToday.
        val selectedDay = BehaviorSubject.createDefault(days.first { it.isToday() })
        view.findViewById<Spinner>(R.id.spOccupancyDay)!!.apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item, days.map(DateUtils::getLocaleWeekday))
            // The spinner can still report this selection through onItemSelected once it lays out.
            // distinctUntilChanged below drops that repeat, so it causes no second load.
            setSelection(days.indexOf(selectedDay.value))
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) =
                    selectedDay.onNext(days[position])

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
        }
        // combineLatest waits for both a station and a day. Because the id is distinct, repeated
        // emissions of the same station start no reload. Switching from Monday to Tuesday while
        // Monday still loads shows the progress again and discards Monday's result.
        destroyDisposables += Observables.combineLatest(
            viewModel.chargingStation().map { it.id }.distinctUntilChanged(),
            selectedDay.distinctUntilChanged()
        )
            .doOnNext { show(null) }
            .switchMap { (id, day) -> viewModel.loadOccupancy(id, day) }
            .observeView(::show)
    }

    /** Shows the occupancy, or the progress while it is null. */
    private fun show(occupancy: List<Occupancy>?) {
        val list = requireView().findViewById<LinearLayout>(R.id.vOccupancy)!!
        list.removeAllViews()
        // Progress shows only while no result is in.
        requireView().findViewById<View>(R.id.pbOccupancy)!!.isVisible = occupancy == null
        // The empty text shows only for a loaded but empty list, not while loading.
        requireView().findViewById<View>(R.id.tvOccupancyEmpty)!!.isVisible = occupancy?.isEmpty() == true
        // Rows follow the hour order whatever order the list comes in.
        occupancy.orEmpty().sortedBy { it.hour }.forEach {
            val row = layoutInflater.inflate(R.layout.item_station_occupancy, list, false)
            // The rate is a fraction turned into a whole percent; for example, 0.375 gives 37.5,
            // which rounds to 38.
            val percent = (it.rate * 100).roundToInt()
            row.findViewById<TextView>(R.id.tvOccupancyHour)!!.text = getString(R.string.detail_occupancy_hour, it.hour)
            row.findViewById<ProgressBar>(R.id.pbOccupancyRate)!!.progress = percent
            row.findViewById<TextView>(R.id.tvOccupancyRate)!!.text = getString(R.string.detail_occupancy_rate, percent)
            list.addView(row)
        }
    }

    /**
     * Shown as this tab's label in DetailsTabAdapter.
     */
    override fun getPageTitle(context: Context) = context.getString(R.string.detail_occupancy_tab)

    companion object {
        fun newInstance() = StationOccupancyFragment()
    }
}
