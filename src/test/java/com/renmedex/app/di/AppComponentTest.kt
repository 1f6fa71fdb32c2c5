/*
 * Takes the factory the app's own graph injects into SettingsActivity. Reflection collects the key
 * class of each ViewModelModule method that returns ViewModel. Each key must yield an instance of
 * its own class from that factory.
 */
package com.renmedex.app.di

import androidx.lifecycle.ViewModel
import com.renmedex.app.settings.SettingsActivity
import com.renmedex.stubs.platform.PlatformServer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppComponentTest {

    /** The App's graph injects a screen, and its factory makes each view model ViewModelModule binds. */
    @Test
    fun `the graph gives every bound view model`() {
        PlatformServer.start()
        val factory = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().viewModelFactory
        val bound = ViewModelModule::class.java.declaredMethods
            .filter { it.returnType == ViewModel::class.java }.map { it.parameterTypes[0] }
        // Requiring at least 11 classes keeps the check from passing when reflection finds none.
        assertTrue(bound.size >= 11)
        @Suppress("UNCHECKED_CAST")
        bound.forEach { assertTrue(it.isInstance(factory.create(it as Class<ViewModel>))) }
    }
}
