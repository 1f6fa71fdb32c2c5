/*
 * Builds a charging station's information tab with opening hours, contact, general and payment
 * text, and an image pager, and hides each section whose data is null, blank or empty.
 * onViewCreated connects the pager to its indicator and then subscribes to the view model's
 * station stream, so each emitted station reruns setupView. setupView binds every section and
 * passes the opening times to bindOpeningHours. The local helpers there build the rows and share
 * one flag, so that only the first row dated today is bolded. The time text of that row goes both
 * to the collapsible header and to the view model's openingTimesText subject.
 */
package com.renmedex.app.feature.stationdetail.fragment.information

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.renmedex.app.base.misc.DateUtils
import com.renmedex.app.feature.stationdetail.StationDetailBaseFragment
import com.renmedex.app.ui.components.view.OpeningHourRow
import com.renmedex.edriver.stationdetail.R
import com.renmedex.model.charging.ChargingStation
import com.renmedex.model.charging.OpeningTimes
import com.renmedex.model.charging.OperatingTime
import com.renmedex.model.charging.RegularHours
import com.renmedex.model.charging.WEEKDAY
import com.renmedex.model.charging.isToday
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.fragment_station_information.view.*
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle

class StationInformationFragment : StationDetailBaseFragment() {

    /**
     * The short localized time is used for both ends of an exceptional row. The medium localized
     * date becomes that row's left label.
     */
    private val hourFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    private val dayFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    /**
     * Assigned in onViewCreated before the subscription is made, because setupView writes its
     * images.
     */
    private lateinit var imagePagerAdapter: ImagePagerAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_station_information, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        imagePagerAdapter = ImagePagerAdapter(requireActivity())
        requireView().vpStationInfo.apply {
            adapter = imagePagerAdapter
        }
        //link vpStationInfo with pageIndicatorStationInfo
        requireView().pageIndicatorStationInfo.setViewPager(requireView().vpStationInfo)

        // The subscription goes into destroyDisposables, so every later station emission rebinds
        // the whole view.
        destroyDisposables += viewModel.chargingStation()
            .observeView { station -> setupView(station) }
    }

    private fun setupView(station: ChargingStation) {
        val tariffs = getString(R.string.detail_info_rate_text, "{4,54}")
        requireView().vStationTariffs.isVisible = false
        requireView().txtRate.text = tariffs

        // This is a plain let rather than ?.let, so bindOpeningHours also runs when openingTimes
        // is null and hides the hours section.
        station.information?.openingTimes.let(::bindOpeningHours)

        val email = station.contact?.email
        val phone = station.contact?.phone
        // The contact block shows if either value is present. For example, a blank phone with
        // email "a@b" shows the block and the email row but hides the phone row.
        requireView().vStationContact.isVisible = !(email.isNullOrBlank() && phone.isNullOrBlank())
        requireView().vStationPhone.isVisible = !phone.isNullOrBlank()
        requireView().txtContactPhone.text = phone

        requireView().vStationEmail.isVisible = !email.isNullOrBlank()
        requireView().txtContactEmail.text = email

        val additional = station.information?.additional
        val payment = station.information?.payment
        requireView().vStationGeneral.isVisible = !(additional.isNullOrBlank() && payment.isNullOrBlank())

        requireView().vStationGeneralInfo.isVisible = !additional.isNullOrBlank()
        requireView().txtGeneralInfo.text = station.information?.additional

        requireView().vStationPayment.isVisible = !payment.isNullOrBlank()
        requireView().txtPayment.text = payment

        requireView().vStationPictures.isVisible = station.images.isNotEmpty()
        imagePagerAdapter.images = station.images

        // The empty hint appears only when every section above has nothing to show.
        requireView().tvEmptyInformation.isVisible = !requireView().vStationHours.isVisible
                && email.isNullOrBlank()
                && phone.isNullOrBlank()
                && additional.isNullOrBlank()
                && payment.isNullOrBlank()
                && station.images.isEmpty()
    }

    private fun bindOpeningHours(openingTimes: OpeningTimes?) {
        requireView().vStationHours.isVisible = openingTimes != null
        // This overrides the line above. The section shows only with regular hours or a non-blank
        // description, so exceptional openings alone leave it hidden. A null openingTimes makes
        // both checks null and hides it.
        requireView().vStationHours.isVisible =
                !(openingTimes?.regularHours.isNullOrEmpty() && openingTimes?.description.isNullOrBlank())
        if (openingTimes == null) return
        // Both helpers capture this flag. Exceptional openings are built first, then closings,
        // then weekdays, so an exceptional row dated today takes the bold style and header over
        // today's regular row.
        var hasAlreadyBoldRow = false

        fun setTimeText(time: String) {
            requireView().colOpeningHours.setHeaderText(time)
            viewModel.openingTimesText.onNext(time)
        }

        fun createRegularRow(day: WEEKDAY, hours: RegularHours?) = OpeningHourRow(requireContext()).apply {
            setLeftText(DateUtils.getLocaleWeekday(day))
            if (hours != null) {
                setRightText(getString(R.string.detail_info_opening_opened, hours.operatingHours.begin, hours.operatingHours.end))
            } else {
                setRightText(getString(R.string.detail_info_opening_closed))
            }

            // When today has no regular entry, the header shows closed now, but only if some
            // weekday has hours. With no regular hours no text is set here, and the description
            // may fill the header later.
            val isBold = day.isToday() && !hasAlreadyBoldRow
            val endHour = hours?.operatingHours?.end
            setBold(isBold)
            if (isBold) {
                hasAlreadyBoldRow = true
                if (endHour.isNullOrBlank()) {
                    if (openingTimes.regularHours.isNotEmpty()) {
                        setTimeText(getString(R.string.detail_info_opening_closed_now))
                    }
                } else {
                    // If the fragment has no context, the header gets an empty string.
                    setTimeText(this@StationInformationFragment.context?.getString(R.string.charging_card_time, endHour) ?: "")
                }
            }
        }

        fun createTimeRow(day: String, time: OperatingTime, closed: Boolean = false) = OpeningHourRow(requireContext()).apply {
            setLeftText(day)
            setRightText(getString(
                R.string.detail_info_opening_opened,
                hourFormatter.format(time.begin),
                hourFormatter.format(time.end)
            ))
            val now = LocalDateTime.now()
            // Only the begin date is compared, so a span that starts today and ends tomorrow
            // counts as today.
            val isBold = now.toLocalDate() == time.begin.toLocalDate() && !hasAlreadyBoldRow
            setBold(isBold)
            if (isBold) {
                hasAlreadyBoldRow = true
                // A closing today reads closed now. An opening's end time is formatted as a
                // zero-padded 24-hour value, e.g. 9:05 becomes "09:05", unlike the localized
                // hourFormatter used for the row text.
                setTimeText(
                    if (closed) getString(R.string.detail_info_opening_closed_now)
                    else this@StationInformationFragment.context?.getString(
                        R.string.charging_card_time,
                        "%02d:%02d".format(time.end.hour, time.end.minute)
                    ) ?: ""
                )
            }
        }

        requireView().tvExceptionalOpening.isVisible = openingTimes.exceptionalOpenings.isNotEmpty()
        // The containers are cleared before rows are added, so a new station emission replaces the
        // rows instead of appending to them.
        requireView().vExceptionalOpening.removeAllViews()
        openingTimes.exceptionalOpenings.forEach {
            requireView().vExceptionalOpening.addView(createTimeRow(dayFormatter.format(it.begin), it))
        }

        requireView().tvExceptionalClosing.isVisible = openingTimes.exceptionalClosings.isNotEmpty()
        requireView().vExceptionalClosing.removeAllViews()
        openingTimes.exceptionalClosings.forEach {
            requireView().vExceptionalClosing.addView(createTimeRow(dayFormatter.format(it.begin), it, closed = true))
        }

        requireView().vRegularHours.removeAllViews()
        requireView().vRegularHours.isVisible = openingTimes.regularHours.isNotEmpty()
        // One row is built for each WEEKDAY constant in declaration order, even when the container
        // is hidden. firstOrNull keeps the first entry for each weekday, and a missing weekday
        // gives a closed row.
        WEEKDAY.values()
            .forEach { day ->
                requireView().vRegularHours.addView(
                    createRegularRow(
                        day,
                        openingTimes.regularHours.firstOrNull { it.weekday == day })
                )
            }

        // only a description is available: show it as a fixed header
        if (openingTimes.regularHours.isEmpty() && !openingTimes.description.isBlank()) {
            requireView().colOpeningHours.setHeaderText(openingTimes.description)
            requireView().colOpeningHours.disableToggling()
        }
    }

    /**
     * The tab title comes from the given context, not from the fragment's own.
     */
    override fun getPageTitle(context: Context) = context.getString(R.string.detail_info_tab)

    companion object {
        fun newInstance() = StationInformationFragment()
    }
}
