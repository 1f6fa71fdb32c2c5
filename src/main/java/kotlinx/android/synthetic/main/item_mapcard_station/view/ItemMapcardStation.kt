// Synthetic view properties of layout/item_mapcard_station (View), as the Kotlin Android Extensions plugin (not run here) would give them.
package kotlinx.android.synthetic.main.item_mapcard_station.view

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.renmedex.app.features.map.R

/**
 * Looked up from the card's root view on every read, with no !! in this file. R is the map feature
 * module's, so these ids must be in that module's item layout.
 */
val View.cardView: CardView get() = findViewById(R.id.cardView)
val View.vStatus: View get() = findViewById(R.id.vStatus)
val View.txtTitle: TextView get() = findViewById(R.id.txtTitle)
val View.txtAddress: TextView get() = findViewById(R.id.txtAddress)
val View.txtTime: TextView get() = findViewById(R.id.txtTime)
val View.txtDistance: TextView get() = findViewById(R.id.txtDistance)
val View.vCardStationConnectors: LinearLayout get() = findViewById(R.id.vCardStationConnectors)
val View.btnFav: ImageButton get() = findViewById(R.id.btnFav)
/**
 * btnWatch and btnLocation share their names with the station detail Activity properties, but
 * these extend View, and btnLocation is an ImageButton here, not a Button.
 */
val View.btnWatch: ImageButton get() = findViewById(R.id.btnWatch)
val View.btnLocation: ImageButton get() = findViewById(R.id.btnLocation)
