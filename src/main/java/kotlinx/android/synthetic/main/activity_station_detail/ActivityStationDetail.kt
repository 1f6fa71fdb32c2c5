// Synthetic view properties of layout/activity_station_detail (Activity), as the Kotlin Android Extensions plugin (not run here) would give them.
package kotlinx.android.synthetic.main.activity_station_detail

import android.app.Activity
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

import com.renmedex.edriver.stationdetail.R

/**
 * Each getter calls findViewById on every read and asserts the result with !!. Reading before
 * setContentView, or on an activity with another layout, throws NullPointerException.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)!!
/**
 * btnScan, btnFavorite, btnWatch, btnLocation and btnCall are looked up again each time they are
 * read, so hold a local reference in tight loops.
 */
val Activity.btnScan: Button get() = findViewById(R.id.btnScan)!!
/**
 * btnFavorite and btnWatch are ImageButtons here, while btnLocation and btnCall are plain Buttons.
 */
val Activity.btnFavorite: ImageButton get() = findViewById(R.id.btnFavorite)!!
val Activity.btnWatch: ImageButton get() = findViewById(R.id.btnWatch)!!
val Activity.btnLocation: Button get() = findViewById(R.id.btnLocation)!!
val Activity.btnCall: Button get() = findViewById(R.id.btnCall)!!
/**
 * Looked up by id on each read like the others; the same ViewPager instance is returned as long as
 * the layout stays set.
 */
val Activity.viewPager: ViewPager get() = findViewById(R.id.viewPager)!!
val Activity.tabsStationDetail: TabLayout get() = findViewById(R.id.tabsStationDetail)!!
val Activity.tvStationDetailTitle: TextView get() = findViewById(R.id.tvStationDetailTitle)!!
val Activity.tvStationDetailSubtitle: TextView get() = findViewById(R.id.tvStationDetailSubtitle)!!
val Activity.tvStationDetailInfo: TextView get() = findViewById(R.id.tvStationDetailInfo)!!
val Activity.tvStationDetailTime: TextView get() = findViewById(R.id.tvStationDetailTime)!!
