package com.renmedex.app.ui.components

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.renmedex.app.base.R
import com.renmedex.model.charging.ChargingConnector

/** Icons of the plug types. */
object ConnectorPlugManager {
    /**
     * Keys are upper case and both lookups upper-case the type id, so "type2" and "Type2" find the
     * same icon.
     */
    private val icons = mapOf("TYPE2" to R.drawable.ic_plug_type2, "CCS" to R.drawable.ic_plug_ccs, "CHADEMO" to R.drawable.ic_plug_chademo)

    /** A generic plug for unknown types. */
    @DrawableRes
    fun loadIconByConnectorTypeId(typeId: String?): Int = icons[typeId?.uppercase()] ?: R.drawable.ic_plug

    /** Its own copy of the type's icon, to be tinted by state; null for unknown types. */
    fun loadStatefulConnectorDrawable(context: Context, connector: ChargingConnector): Drawable? =
        icons[connector.connectorType.id.uppercase()]?.let { ContextCompat.getDrawable(context, it)?.mutate() }
}
