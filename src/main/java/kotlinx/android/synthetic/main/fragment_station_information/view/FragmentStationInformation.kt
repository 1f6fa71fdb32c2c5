// Synthetic view properties of layout/fragment_station_information (View), as the Kotlin Android Extensions plugin (not run here) would give them.
package kotlinx.android.synthetic.main.fragment_station_information.view

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.renmedex.app.feature.stationdetail.view.CollapsibleLayout
import com.renmedex.app.feature.stationdetail.view.PageIndicatorView

import com.renmedex.edriver.stationdetail.R

/**
 * Searched from the receiver view downward, so call these on the fragment's inflated root. An id
 * not under it throws NullPointerException from the !!.
 */
val View.vpStationInfo: ViewPager get() = findViewById(R.id.vpStationInfo)!!
/**
 * PageIndicatorView and CollapsibleLayout are the app's own view classes, so the cast to them must
 * match the tags in the layout.
 */
val View.pageIndicatorStationInfo: PageIndicatorView get() = findViewById(R.id.pageIndicatorStationInfo)!!
val View.vStationPictures: LinearLayout get() = findViewById(R.id.vStationPictures)!!
val View.vStationHours: LinearLayout get() = findViewById(R.id.vStationHours)!!
/**
 * The opening hours block is a CollapsibleLayout, while the sections around it are plain
 * LinearLayouts.
 */
val View.colOpeningHours: CollapsibleLayout get() = findViewById(R.id.colOpeningHours)!!
val View.vRegularHours: LinearLayout get() = findViewById(R.id.vRegularHours)!!
/**
 * Each exceptional opening and closing entry has its own text and its own container lookup.
 */
val View.tvExceptionalOpening: TextView get() = findViewById(R.id.tvExceptionalOpening)!!
val View.vExceptionalOpening: LinearLayout get() = findViewById(R.id.vExceptionalOpening)!!
val View.tvExceptionalClosing: TextView get() = findViewById(R.id.tvExceptionalClosing)!!
val View.vExceptionalClosing: LinearLayout get() = findViewById(R.id.vExceptionalClosing)!!
/**
 * Phone and email each have a container and a text view, looked up separately.
 */
val View.vStationContact: LinearLayout get() = findViewById(R.id.vStationContact)!!
val View.vStationPhone: LinearLayout get() = findViewById(R.id.vStationPhone)!!
val View.txtContactPhone: TextView get() = findViewById(R.id.txtContactPhone)!!
val View.vStationEmail: LinearLayout get() = findViewById(R.id.vStationEmail)!!
val View.txtContactEmail: TextView get() = findViewById(R.id.txtContactEmail)!!
/**
 * General info, payment and tariffs each pair a container with the text view inside it.
 */
val View.vStationGeneral: LinearLayout get() = findViewById(R.id.vStationGeneral)!!
val View.vStationGeneralInfo: LinearLayout get() = findViewById(R.id.vStationGeneralInfo)!!
val View.txtGeneralInfo: TextView get() = findViewById(R.id.txtGeneralInfo)!!
val View.vStationPayment: LinearLayout get() = findViewById(R.id.vStationPayment)!!
val View.txtPayment: TextView get() = findViewById(R.id.txtPayment)!!
val View.vStationTariffs: LinearLayout get() = findViewById(R.id.vStationTariffs)!!
val View.txtRate: TextView get() = findViewById(R.id.txtRate)!!
/**
 * Like every property here, this repeats the findViewById search on each read.
 */
val View.tvEmptyInformation: TextView get() = findViewById(R.id.tvEmptyInformation)!!
