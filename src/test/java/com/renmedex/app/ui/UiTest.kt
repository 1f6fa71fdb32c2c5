/*
 * Robolectric tests for shared UI helpers and custom views, all created with the app theme through
 * a ContextThemeWrapper. They check how openWebview routes a URL depending on whether an activity
 * can handle it. They also check how the force-update screen falls back from the store scheme to a
 * web listing, and how showErrorDialog treats a zero button title. The last test checks how
 * InfoBoxView, SelectionBoxView and OpeningHourRow apply attributes passed in a built
 * AttributeSet.
 */
package com.renmedex.app.ui

import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.material.card.MaterialCardView
import com.renmedex.app.base.R
import com.renmedex.app.base.extensions.openWebview
import com.renmedex.app.features.force_update.ui.ForceUpdateInfoActivity
import com.renmedex.app.ui.components.view.InfoBoxView
import com.renmedex.app.ui.components.view.OpeningHourRow
import com.renmedex.app.ui.components.view.SelectionBoxView
import com.renmedex.app.ui.extensions.showErrorDialog
import com.renmedex.app.ui.web.TitledWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Views are created with this themed context so that theme attributes and colors resolve as
     * they do in the app.
     */
    private val ctx = ContextThemeWrapper(app, R.style.AppTheme)

    @Test
    fun `a PDF goes to a viewer, a page or a PDF without viewer to the web view`() {
        // The activity is only built, not set up, because it serves only as a Context for starting
        // activities.
        val a = Robolectric.buildActivity(Activity::class.java).get()
        // The spaces around the URL are expected to be trimmed from the intent data. With activity
        // checking off, Robolectric records any started intent, so the PDF viewer intent goes
        // through.
        a.openWebview("Terms", " https://example.com/t.pdf ")
        shadowOf(a).nextStartedActivity.run { assertEquals("application/pdf", type); assertEquals("https://example.com/t.pdf", data.toString()) }
        // Turns on activity resolution and then registers only TitledWebActivity. For the same
        // PDF, openWebview is now expected to fall back to the web view.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, TitledWebActivity::class.java))
        a.openWebview("Terms", "https://example.com/t.pdf")
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(TitledWebActivity::class.java.name, intent.component!!.className)
        val web = Robolectric.buildActivity(TitledWebActivity::class.java, intent).setup().get()
        assertEquals("Terms", web.supportActionBar!!.title)
        assertEquals("https://example.com/t.pdf", shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun `update opens the store listing, else the web listing`() {
        // newIntent carries the package id that appears in both listing URLs.
        val a = Robolectric.buildActivity(ForceUpdateInfoActivity::class.java, ForceUpdateInfoActivity.newIntent(app, "com.x")).setup().get()
        a.findViewById<View>(R.id.btnUpdate).performClick()
        // Without activity checking, the market-scheme intent is recorded as is.
        assertEquals("market://details?id=com.x", shadowOf(a).nextStartedActivity.dataString)
        val web = "https://play.google.com/store/apps/details?id=com.x"
        // With checking on, nothing handles the market scheme and only the web listing registered
        // below resolves. The second click is therefore expected to start that listing.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.B" } })
        a.findViewById<View>(R.id.btnUpdate).performClick()
        assertEquals(web, shadowOf(a).nextStartedActivity.dataString)
    }

    @Test
    fun `the error dialog leaves out a 0 button and runs the positive click`() {
        var clicked = false
        // A negativeBtnTitle of 0 means no string resource, and the negative button is expected to
        // be hidden.
        val dialog = ctx.showErrorDialog(message = "No", negativeBtnTitle = 0, positiveBtnClick = { clicked = true })
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Drains posted main-thread work so that a click handler delivered through the looper has
        // run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(clicked)
    }

    @Test
    fun `the views read their attributes`() {
        // Colors are given as hex strings, which the attribute set parses like XML attribute
        // values.
        val box = InfoBoxView(ctx, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.title, "Hint").addAttribute(R.attr.tint, "#FF0000").build())
        box.findViewById<TextView>(R.id.tvInfoBoxTitle).run { assertEquals("Hint", text); assertEquals(0xFFFF0000.toInt(), currentTextColor) }
        // Without hasBorder the box has no background. The next box sets hasBorder and expects
        // one.
        assertNull(box.findViewById<View>(R.id.vInfoBox).background)
        assertNotNull(InfoBoxView(ctx, Robolectric.buildAttributeSet().addAttribute(R.attr.hasBorder, "true").build())
            .findViewById<View>(R.id.vInfoBox).background)

        val selection = SelectionBoxView(ctx, Robolectric.buildAttributeSet().addAttribute(R.attr.selectedColor, "#00FF00").build())
        val card = selection.findViewById<MaterialCardView>(R.id.vSelectionBox)
        // An empty listener is set before clicking, and the card is then expected to show
        // selectedColor.
        selection.setupClickListener {}
        card.performClick()
        assertEquals(0xFF00FF00.toInt(), card.cardBackgroundColor.defaultColor)
        selection.unselect()
        // After unselect the card goes back to colorPrimaryVariant from the themed context.
        assertEquals(ContextCompat.getColor(ctx, R.color.colorPrimaryVariant), card.cardBackgroundColor.defaultColor)

        val row = OpeningHourRow(ctx, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.leftText, "Mon").addAttribute(R.attr.rightText, "8-20").addAttribute(R.attr.isBold, "true").build())
        assertEquals("Mon", row.findViewById<TextView>(R.id.tvOpeningHourLeft).text)
        assertEquals("8-20", row.findViewById<TextView>(R.id.tvOpeningHourRight).text)
        // Reads the style of both text views again on each call, so the result reflects setBold.
        val styles = { listOf(R.id.tvOpeningHourLeft, R.id.tvOpeningHourRight).map { row.findViewById<TextView>(it).typeface.style } }
        assertEquals(listOf(Typeface.BOLD, Typeface.BOLD), styles())
        row.setBold(false)
        assertEquals(listOf(Typeface.NORMAL, Typeface.NORMAL), styles())
    }
}
