package com.renmedex.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.renmedex.stubs.directions.DirectionsServer
import com.renmedex.stubs.platform.PlatformServer
import com.renmedex.stubs.signin.SignInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): the stand-ins on this machine, then the app's MainActivity under
 * Robolectric; prints what the screen shows once the first answers are in. Not a test (its name
 * keeps it out of `mvn test`); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        PlatformServer.start()
        SignInServer.start()
        DirectionsServer.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }
        println("== ${activity.title}")
        print(activity.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // Only non-blank text is quoted; otherwise the line holds the class name alone.
        val text = (view as? TextView)?.text?.takeIf { it.isNotBlank() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}$text")
        if (view is MapView) view.getMapAsync { map: GoogleMap ->
            map.markers.forEach { println("$indent  marker ${it.title ?: ""} at ${it.position.latitude}, ${it.position.longitude}") }
        }
        // Each level of nesting adds two spaces of indent.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
