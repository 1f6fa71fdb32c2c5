/*
 * Loads the filter options the server offers and the stored switch state, merges them, and shows
 * the result through FilterConfigController so the user can apply it or manage presets. The
 * activity and its callbacks share three fields: appliedPresetUid, saveButtonsEnabled and presets.
 * Toggling a switch clears the applied preset and allows saving. Applying or updating a preset
 * sets it as applied and blocks saving, because the shown settings then equal that preset.
 * showPresets rebuilds every preset row from these fields each time one of them changes. Apply
 * saves the settings with the applied preset's uid and closes the screen once the save succeeds.
 */
package com.renmedex.app.filter.config.ui

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProviders
import com.renmedex.app.base.BaseActivity
import com.renmedex.app.filter.R
import com.renmedex.app.ui.components.view.ActivityStartButton
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.model.misc.FilterSettings
import com.renmedex.model.misc.FilterTemplate
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import timber.log.Timber

/**
 * The filter options offered by the server with their current state; applies them, saves them as
 * a named preset, and applies, updates and removes presets.
 */
class FilterConfigActivity : BaseActivity() {

    lateinit var viewModel: FilterConfigViewModel
    lateinit var controller: FilterConfigController
    /**
     * Every subscription goes in here and is cleared in onDestroy, so no result reaches a
     * destroyed activity.
     */
    val destroyDisposable = CompositeDisposable()

    /** The preset whose settings are shown unchanged, "" when none. */
    private var appliedPresetUid = ""
    /**
     * Each preset row's update button copies this value, because showPresets recreates the rows
     * rather than updating them.
     */
    private var saveButtonsEnabled = false
    /**
     * This is the last list from loadPresets. It stays empty until that list arrives, which keeps
     * the header hidden.
     */
    private var presets = emptyList<FilterTemplate>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_config)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarFilter))
        supportActionBar?.title = getString(R.string.filter_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        viewModel = ViewModelProviders.of(this, viewModelFactory)[FilterConfigViewModel::class.java]
        // The controller calls this on each switch toggle. The shown settings then no longer match
        // any preset, so the mark is dropped and saving becomes possible.
        controller = FilterConfigController(findViewById(R.id.vFilterOptions)) {
            appliedPresetUid = ""
            enableSaveButtons(true)
        }
        appliedPresetUid = viewModel.appliedFilterTemplateUid
        val applyButton = findViewById<ActivityStartButton>(R.id.btnFilterApply)
        // Apply and save stay disabled until the options have loaded, so nothing can save the
        // empty settings.
        applyButton.isEnabled = false
        enableSaveButtons(false)

        // combineLatest first emits once both sources have emitted, and again on each later
        // emission of either. The available options decide which options are shown, and the
        // current state only switches them.
        destroyDisposable += Observable.combineLatest(
            viewModel.loadAvailableSettings(),
            viewModel.loadCurrentSettings(),
            BiFunction<FilterSettings, FilterSettings, FilterSettings> { available, current ->
                available.withStateOf(current)
            }
        ).subscribe({
            controller.availableSettings = it
            applyButton.isEnabled = true
            // Saving is offered only when no preset is marked applied, since otherwise the shown
            // settings already equal that preset.
            enableSaveButtons(appliedPresetUid.isBlank())
        }, {
            Timber.e(it)
            showErrorDialog(message = getString(R.string.filter_load_failed), negativeBtnTitle = 0)
        })
        // Each new list replaces the stored one and rebuilds the rows.
        destroyDisposable += viewModel.loadPresets().subscribe({
            presets = it
            showPresets()
        }, Timber::e)

        applyButton.setOnClickListener {
            // This passes "" as the uid when the settings were edited by hand. The screen closes
            // only on success; an error leaves it open and shows a dialog.
            destroyDisposable += viewModel.saveFilterSettings(controller.availableSettings, appliedPresetUid)
                .subscribe(::finish, ::showSaveError)
        }
        findViewById<Button>(R.id.btnFilterSavePreset).setOnClickListener { askPresetName() }
    }

    /**
     * Enables or disables saving the shown settings as a new preset or into an existing one.
     */
    fun enableSaveButtons(enabled: Boolean) {
        // The value is stored because showPresets reads it for the update buttons when it rebuilds
        // the rows.
        saveButtonsEnabled = enabled
        findViewById<Button>(R.id.btnFilterSavePreset).isEnabled = enabled
        showPresets()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        destroyDisposable.clear()
        super.onDestroy()
    }

    private fun askPresetName() {
        val input = EditText(this).apply { setSingleLine() }
        AlertDialog.Builder(this)
            .setTitle(R.string.filter_preset_name_title)
            .setView(input)
            .setPositiveButton(R.string.global_button_save) { _, _ ->
                FilterApplyHandler(this).invoke(listOf(input.text.toString().trim()))
            }
            .setNegativeButton(R.string.global_button_cancel, null)
            .show()
    }

    private fun showPresets() {
        val container = findViewById<LinearLayout>(R.id.vFilterPresets)
        // The container is emptied first so repeated calls don't add duplicate rows.
        container.removeAllViews()
        findViewById<View>(R.id.tvFilterPresetsHeader).isVisible = presets.isNotEmpty()
        presets.forEach { preset ->
            val row = layoutInflater.inflate(R.layout.item_filter_preset, container, false)
            row.findViewById<TextView>(R.id.tvFilterPresetName).apply {
                text = preset.name
                // The applied preset is marked in bold and the brand colour.
                val isApplied = preset.uid == appliedPresetUid
                setTypeface(null, if (isApplied) Typeface.BOLD else Typeface.NORMAL)
                // The colour is set only for the applied row. Rows are freshly inflated each time,
                // so the other rows keep the layout's colour.
                if (isApplied) setTextColor(ContextCompat.getColor(context, R.color.colorPrimary))
                setOnClickListener { applyPreset(preset) }
            }
            row.findViewById<Button>(R.id.btnFilterPresetUpdate).apply {
                // Update stays disabled while a preset is applied or before the options load.
                isEnabled = saveButtonsEnabled
                setOnClickListener { updatePreset(preset) }
            }
            row.findViewById<Button>(R.id.btnFilterPresetRemove).setOnClickListener {
                destroyDisposable += viewModel.removePreset(preset.uid).subscribe({}, ::showSaveError)
                // This clears the mark for a removed preset that was applied. The rows themselves
                // are not rebuilt here.
                if (preset.uid == appliedPresetUid) appliedPresetUid = ""
            }
            container.addView(row)
        }
    }

    private fun applyPreset(preset: FilterTemplate) {
        appliedPresetUid = preset.uid
        // Options in the preset take its switch state, and options missing from it keep their
        // current state. Assigning to the setter rebuilds the switches.
        controller.availableSettings = controller.availableSettings.withStateOf(preset.settings)
        // This also rebuilds the rows, so the bold mark moves to the chosen preset.
        enableSaveButtons(false)
        // The preset is saved as the applied filter right away, and the screen stays open.
        destroyDisposable += viewModel.saveFilterSettings(controller.availableSettings, preset.uid)
            .subscribe({}, ::showSaveError)
    }

    private fun updatePreset(preset: FilterTemplate) {
        // After being overwritten, the preset equals the shown settings, so it becomes the applied
        // one.
        appliedPresetUid = preset.uid
        enableSaveButtons(false)
        destroyDisposable += viewModel.updatePreset(preset.uid, preset.name, controller.availableSettings)
            .subscribe({}, ::showSaveError)
    }

    fun showSaveError(error: Throwable) {
        Timber.e(error)
        showErrorDialog(message = getString(R.string.filter_save_failed), negativeBtnTitle = 0)
    }

    companion object {
        fun newIntent(context: Context): Intent = Intent(context, FilterConfigActivity::class.java)
    }
}

/**
 * These settings' groups and options, each option switched as in [other] where [other] has it.
 */
private fun FilterSettings.withStateOf(other: FilterSettings) = FilterSettings(settings.map { config ->
    val otherConfig = other.settings.firstOrNull { it.slug == config.slug }
    // Groups and options are matched by slug. Example: this has group "plug" with A on and B on,
    // and other has "plug" with only A off. The result is A off and B on. A group absent from
    // other keeps all its options, and groups only in other are dropped.
    config.copy(options = config.options.map { option ->
        option.copy(
            isEnabled = otherConfig?.options?.firstOrNull { it.slug == option.slug }?.isEnabled
                ?: option.isEnabled
        )
    })
})
