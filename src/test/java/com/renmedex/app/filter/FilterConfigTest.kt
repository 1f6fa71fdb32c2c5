/*
 * Robolectric tests of FilterConfigActivity. They toggle filter option switches, apply them, and
 * save, apply and remove presets, with PlatformServer started and reset before each test. open()
 * waits for the CCS switch, so the options loaded from the server are present before any test
 * touches them. Switches and presets are found by their visible text, and a later open() shows
 * what an earlier activity stored.
 */
package com.renmedex.app.filter

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renmedex.app.base.awaitMain
import com.renmedex.app.filter.config.ui.FilterConfigActivity
import com.renmedex.stubs.platform.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FilterConfigTest {

    @Before
    fun server() {
        PlatformServer.start()
        PlatformServer.reset()
    }

    /**
     * Returns only once the CCS switch exists, which means the options have been loaded.
     */
    private fun open() = Robolectric.buildActivity(
        FilterConfigActivity::class.java, FilterConfigActivity.newIntent(RuntimeEnvironment.getApplication())
    ).setup().get().also { a -> awaitMain { a.switch("CCS") != null } }

    /**
     * Returns null when no switch has that label.
     */
    private fun FilterConfigActivity.switch(label: String) =
        findViewById<LinearLayout>(R.id.vFilterOptions).children.filterIsInstance<SwitchMaterial>().firstOrNull { it.text == label }

    /**
     * Matches a preset row by the text of its name view. It returns null once the row has been
     * removed.
     */
    private fun FilterConfigActivity.preset(name: String) =
        findViewById<LinearLayout>(R.id.vFilterPresets).children.firstOrNull { it.findViewById<TextView>(R.id.tvFilterPresetName).text == name }

    /**
     * Opens the save dialog, types the name into the EditText in its custom frame, confirms, and
     * waits until a row with that name appears.
     */
    private fun FilterConfigActivity.savePreset(name: String) {
        findViewById<View>(R.id.btnFilterSavePreset).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitMain { preset(name) != null }
    }

    @Test
    fun `the options from the server, applied and shown again`() {
        val a = open()
        // Type 2 starts checked.
        assertTrue(a.switch("Type 2")!!.isChecked)
        a.switch("CCS")!!.performClick()
        a.findViewById<View>(R.id.btnFilterApply).performClick()
        awaitMain { a.isFinishing }
        // A new activity shows CCS unchecked, so the applied filter outlived the first activity.
        assertFalse(open().switch("CCS")!!.isChecked)
    }

    @Test
    fun `presets are saved, applied and removed`() {
        val a = open()
        a.switch("CCS")!!.performClick()
        a.savePreset("No CCS")
        // The first preset was saved with CCS off. CCS is turned back on and Occupied toggled
        // before the second preset is saved.
        a.switch("CCS")!!.performClick()
        a.switch("Occupied")!!.performClick()
        a.savePreset("Free only")
        // Clicking a preset's name applies it, and the applied uid becomes non-empty.
        a.preset("No CCS")!!.findViewById<View>(R.id.tvFilterPresetName).performClick()
        awaitMain { a.viewModel.appliedFilterTemplateUid.isNotEmpty() }
        assertFalse(a.switch("CCS")!!.isChecked)
        // Occupied is checked again because "No CCS" was saved before Occupied was toggled.
        assertTrue(a.switch("Occupied")!!.isChecked)
        val applied = a.viewModel.appliedFilterTemplateUid
        // Removing another preset keeps the applied one and its filter.
        a.preset("Free only")!!.findViewById<View>(R.id.btnFilterPresetRemove).performClick()
        awaitMain { a.preset("Free only") == null }
        assertEquals(applied, a.viewModel.appliedFilterTemplateUid)
        assertFalse(open().switch("CCS")!!.isChecked)
        // Removing the applied one clears the filter.
        a.preset("No CCS")!!.findViewById<View>(R.id.btnFilterPresetRemove).performClick()
        awaitMain { a.viewModel.appliedFilterTemplateUid.isEmpty() }
        // With the applied preset removed, a new activity shows CCS checked again.
        assertTrue(open().switch("CCS")!!.isChecked)
    }
}
