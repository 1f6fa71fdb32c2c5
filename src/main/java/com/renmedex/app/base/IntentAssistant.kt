package com.renmedex.app.base

import android.content.Intent
import android.net.Uri

import com.renmedex.model.PointLatLng

/**
 * Intents that hand a station over to other apps (maps, phone).
 */
object IntentAssistant {

    /**
     * Opens a maps app at the point, with the point as the searched place so it can route there.
     */
    fun buildDirectionsIntent(point: PointLatLng): Intent = Intent(
        Intent.ACTION_VIEW,
        Uri.parse("geo:${point.latitude},${point.longitude}?q=${point.latitude},${point.longitude}")
    )

    /**
     * Opens the dialer with the number filled in; the user still has to place the call.
     */
    fun buildPhonecallIntent(phone: String): Intent =
        Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null))
}
