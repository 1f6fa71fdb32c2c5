/*
 * Extension properties that look up the manual input screen's views by id. Each lookup runs again
 * on every access, and the !! makes a missing view throw NullPointerException.
 */
package kotlinx.android.synthetic.main.activity_manual_input

import android.app.Activity
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.renmedex.app.charging_start.R

/**
 * R here is the charging_start module's, so these ids must exist in that module's layout.
 */
val Activity.toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!
val Activity.tilManualInput get() = findViewById<TextInputLayout>(R.id.tilManualInput)!!
val Activity.etManualInput get() = findViewById<TextInputEditText>(R.id.etManualInput)!!
val Activity.btnManualInput get() = findViewById<Button>(R.id.btnManualInput)!!
val Activity.pbManualInput get() = findViewById<ProgressBar>(R.id.pbManualInput)!!
