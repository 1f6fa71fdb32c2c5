/*
 * Robolectric tests for shared helpers: IBAN checks, flag emoji, trimmed input with the not-blank
 * watcher, retryMap, the debounced click listener and summary-row binding. awaitMain is the
 * polling helper other screen tests use to wait for asynchronous answers. Each test that builds
 * views uses the themed context held in ctx.
 */
package com.renmedex.app.base

import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.view.ContextThemeWrapper
import com.airbnb.epoxy.EpoxyViewHolder
import com.renmedex.app.base.epoxy.SummaryTextListModel_
import com.renmedex.app.base.extensions.inputText
import com.renmedex.app.base.extensions.retryMap
import com.renmedex.app.base.extensions.setSafeOnClickListener
import com.renmedex.app.base.extensions.toFlagEmoji
import com.renmedex.app.base.misc.InputValidator.validateIban
import com.renmedex.app.base.misc.NotBlankTextWatcher
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Idles the main looper until [condition] holds (10 s at most). */
fun awaitMain(condition: () -> Boolean) {
    // 400 rounds with a 25 ms sleep each come to about 10 s. The condition is checked after each
    // idle, so work already posted to the main thread has run before it is tested.
    repeat(400) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(25)
    }
    // fail throws an AssertionError, so a condition that never holds ends the test instead of
    // letting it continue on stale state.
    fail("timed out")
}

@RunWith(RobolectricTestRunner::class)
class BaseTest {
    /**
     * The app theme supplies the attributes that the views and layouts built in these tests
     * resolve when they are created.
     */
    private val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    @Test
    fun `IBANs need their country's length and mod-97 check digits`() {
        // Lower case and spaces are accepted, so input is normalised before the length and mod-97
        // checks run.
        assertTrue(validateIban("at61 1904 3002 3457 3201"))
        assertTrue(validateIban("DE89370400440532013000"))
        // Only the last digit differs from the valid IBAN above, so only the mod-97 check can
        // reject it.
        assertFalse(validateIban("AT61 1904 3002 3457 3202"))
        // One character short, so the country's length rule rejects it.
        assertFalse(validateIban("AT61 1904 3002 3457 320"))
        // An unknown country code has no length to check against, so it is refused.
        assertFalse(validateIban("XX61 1904 3002 3457 3201"))
    }

    @Test
    fun `flags, trimmed input and the not-blank watcher`() {
        // Lower-case input still yields two regional indicator characters, each written here as a
        // UTF-16 surrogate pair.
        assertEquals("\uD83C\uDDE6\uD83C\uDDF9", "at".toFlagEmoji())
        val states = mutableListOf<Boolean>()
        val input = EditText(ctx).apply { addTextChangedListener(NotBlankTextWatcher { states += it }) }
        input.setText("  ")
        input.setText(" a ")
        // A blank text reports false and " a " reports true, one callback per setText.
        assertEquals(listOf(false, true), states)
        // inputText returns the text with surrounding whitespace trimmed.
        assertEquals("a", input.inputText())
    }

    @Test
    fun `retryMap retries as often as allowed, then passes the failure on`() {
        val failure = IllegalStateException("down")
        var calls = 0
        // retryMap(2) resubscribes twice because the handler always returns a value. The first
        // subscription plus 2 retries make 3 calls, and then the same failure instance reaches the
        // subscriber.
        Observable.fromCallable<Int> { calls++; throw failure }.retryMap(2) { _, _ -> Observable.just(Unit) }
            .test().assertError(failure)
        assertEquals(3, calls)
    }

    @Test
    fun `a safe click listener drops a second click within a second`() {
        var clicks = 0
        val view = View(ctx).apply { setSafeOnClickListener { clicks++ } }
        view.performClick()
        // The second click comes at the same clock time as the first, so the listener drops it.
        view.performClick()
        assertEquals(1, clicks)
        // idleFor moves the looper clock forward by a full second, so the next click falls outside
        // the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun `a summary row without click action hides its hint and gets no ripple or listener`() {
        // onClick(null) binds the row with no click action.
        val model = SummaryTextListModel_().title("City").caption("Wien").onClick(null)
        val row = LayoutInflater.from(ctx).inflate(model.layout, null)
        // The row is bound through an EpoxyViewHolder, as a RecyclerView would bind it.
        EpoxyViewHolder(row, false).bind(model, null, emptyList(), 0)
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.ivClickHint).visibility)
        assertFalse(row.hasOnClickListeners())
        assertNull(row.background)
        var clicked = false
        // Binding the same row again with an action must add both the listener and the ripple
        // background, so a recycled row works both ways.
        EpoxyViewHolder(row, false).bind(model.onClick { clicked = true }, null, emptyList(), 0)
        row.performClick()
        assertTrue(clicked && row.background != null)
    }
}
