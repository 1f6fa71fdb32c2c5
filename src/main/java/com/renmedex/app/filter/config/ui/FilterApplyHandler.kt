/*
 * Saves the current filter settings as a new preset, named by the first input value, and reports a
 * failed save through showSaveError.
 */
package com.renmedex.app.filter.config.ui

import com.renmedex.app.filter.R
import com.renmedex.app.ui.components.view.ActivityStartButton
import io.reactivex.rxkotlin.plusAssign

class FilterApplyHandler(private val activity: FilterConfigActivity) : (List<String>) -> Unit {

    override fun invoke(inputValues: List<String>) {

        activity.apply {

            enableSaveButtons(false)
            findViewById<ActivityStartButton>(R.id.btnFilterApply).isEnabled = true

            // Only index 0 is read, so an empty list throws here; the subscription lives in
            // destroyDisposable.
            destroyDisposable += viewModel.savePreset(inputValues[0], controller.availableSettings)
                .subscribe({}, ::showSaveError)
        }
    }

}
