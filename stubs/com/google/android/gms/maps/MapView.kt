// Stand-in for Google Maps' MapView (its renderer needs Play services): holds a state-only GoogleMap, draws nothing.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val map = GoogleMap()

    fun getMapAsync(callback: OnMapReadyCallback) = callback.onMapReady(map)
    /**
     * Ignored here; Maps' MapView needs these forwarded to draw.
     */
    fun onCreate(state: Bundle?) {}
    fun onResume() {}
    fun onPause() {}
    fun onDestroy() {}
    fun onLowMemory() {}
    fun onSaveInstanceState(state: Bundle) {}
}

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}
